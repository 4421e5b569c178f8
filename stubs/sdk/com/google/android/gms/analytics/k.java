// Stand-in for the analytics SDK's exception builder under its obfuscated name.
package com.google.android.gms.analytics;

public class k extends HitBuilders.ExceptionBuilder {
    public k a(String description) {
        setDescription(description);
        return this;
    }

    public k a(boolean fatal) {
        setFatal(fatal);
        return this;
    }
}
