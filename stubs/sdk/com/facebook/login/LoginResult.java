// Stand-in for the Facebook sign-in result (sign-in service).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Unlike Facebook's, this stub records no denied permissions.
 */
public class LoginResult {
    final AccessToken token;
    final Set<String> permissions;

    LoginResult(AccessToken token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public AccessToken getAccessToken() {
        return token;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return permissions;
    }
}
