package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in customer (CustomerPrefs loads and saves it): id is the customer id, thumbnail the
 * profile picture. Starts with empty collections, id 0 and empty strings for every text field.
 */
public class SessionInfo extends TextModel {
    public ArrayList entries = new ArrayList();
    public String name = "";
    public String email = "";
    public String mobile = "";
    public String password = "";
    /** Extension of the profile picture's file, without the dot (e.g. "jpg"). */
    public String imageType = "";

    public SessionInfo() {
        this.items = new ArrayList();
        this.extras = new HashMap();
        this.setLanguage("");
        this.setThumbnail(new ImageUtils().decodeBase64(""));
        this.setId(0);
        this.setUrl("");
        this.setVersion("");
        this.setTitle("");
        this.setNotes("");
        this.setSubtitle("");
        this.setSource("");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImageExtension(String imageType) {
        this.imageType = imageType;
    }
}
