// Stand-in for the Facebook Graph response (obfuscated name).
package com.facebook;

public class as extends GraphResponse {
    public FacebookException a() {
        return getError();
    }
}
