package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Starts with empty collections, id 0 and empty strings for every text field.
 */
public class SessionInfo extends TextModel {
    public ArrayList entries = new ArrayList();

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
}
