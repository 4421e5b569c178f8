// Stand-in for the Facebook access token (sign-in service): the token of the stand-in sign-in.
package com.facebook;

public class AccessToken {
    final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
