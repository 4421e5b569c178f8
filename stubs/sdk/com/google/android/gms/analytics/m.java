// Stand-in for the analytics SDK's screen-view builder under its obfuscated name.
package com.google.android.gms.analytics;

public class m extends HitBuilders.ScreenViewBuilder {
}
