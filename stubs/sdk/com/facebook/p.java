// Stand-in for the Facebook SDK error (obfuscated name).
package com.facebook;

public class p extends FacebookException {
    public p(String message) {
        super(message);
    }
}
