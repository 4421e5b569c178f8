// Stand-in for the Facebook Graph JSON callback (obfuscated name).
package com.facebook;

import org.json.JSONObject;

public interface aj {
    void a(JSONObject object, as response);
}
