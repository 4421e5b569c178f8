// Stand-in for the Facebook sign-in result (obfuscated name): a() token, b() granted permissions.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class x extends LoginResult {
    x(AccessToken token, Set<String> permissions) {
        super(token, permissions);
    }

    public AccessToken a() {
        return getAccessToken();
    }

    public Set<String> b() {
        return getRecentlyGrantedPermissions();
    }
}
