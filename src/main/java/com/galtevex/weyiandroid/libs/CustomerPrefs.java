/*
 * Reads and writes the signed-in customer as a SessionInfo under fixed preference keys.
 * loadCustomer builds a fresh SessionInfo from the stored values, and saveCustomer writes every
 * field back in a single editor batch. The thumbnail goes through ImageUtils' base64 encode and
 * decode on each save and load.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in customer in the private preferences file "WeyiCustomer"; the profile picture
 * is stored as base64. Saving an empty customer wipes the stored credentials.
 */
public class CustomerPrefs {
    private final Context context;
    private final SharedPreferences prefs;

    public CustomerPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("WeyiCustomer", Context.MODE_PRIVATE);
    }

    public SessionInfo createEmptyCustomer() {
        // Returns a new SessionInfo each time. loadCustomer fills one of these.
        return new SessionInfo();
    }

    /**
     * Keys that were never saved load as 0 for Id and an empty string for the text fields.
     */
    public SessionInfo loadCustomer() {
        SessionInfo c = createEmptyCustomer();
        c.setId(prefs.getInt("Id", 0));
        c.setName(prefs.getString("Name", ""));
        c.setEmail(prefs.getString("Email", ""));
        c.setPhoneNumber(prefs.getString("Mobile", ""));
        c.setPassword(prefs.getString("Password", ""));
        c.setImageExtension(prefs.getString("ImageType", ""));
        // The stored base64 image text is decoded back into the thumbnail. When nothing was saved,
        // an empty string is decoded.
        c.setThumbnail(new ImageUtils(context).decodeBase64(prefs.getString("Image", "")));
        return c;
    }

    public void saveCustomer(SessionInfo c) {
        // apply writes asynchronously, so a loadCustomer right after this reads from the in-memory
        // preferences.
        prefs.edit()
                .putInt("Id", c.id)
                .putString("Name", c.name)
                .putString("Email", c.email)
                .putString("Mobile", c.mobile)
                .putString("Password", c.password)
                .putString("ImageType", c.imageType)
                .putString("Image", new ImageUtils(context).encodeBase64(c.thumbnail))
                .apply();
    }
}
