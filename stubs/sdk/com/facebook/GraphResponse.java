// Stand-in for the Facebook Graph response (sign-in service): the stand-in answers without error.
package com.facebook;

public class GraphResponse {
    public FacebookException getError() {
        return null;
    }
}
