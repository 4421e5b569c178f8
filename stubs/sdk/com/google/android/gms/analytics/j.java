// Stand-in for the analytics SDK's event builder under the obfuscated name an older build gave it:
// a(category), b(action), c(label), a(value), a() builds.
package com.google.android.gms.analytics;

public class j extends HitBuilders.EventBuilder {
    public j a(String category) { setCategory(category); return this; }

    public j b(String action) { setAction(action); return this; }

    public j c(String label) { setLabel(label); return this; }

    public j a(long value) { setValue(value); return this; }
}
