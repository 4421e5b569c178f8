// Stand-in for the Facebook callback manager factory (obfuscated name).
package com.facebook;

public final class l {
    public static k a() {
        CallbackManager manager = CallbackManager.Factory.create();
        return manager::onActivityResult;
    }
}
