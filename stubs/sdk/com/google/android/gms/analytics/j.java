// Stand-in for the analytics SDK's screen-view builder under the obfuscated name an older build gave it.
package com.google.android.gms.analytics;

public class j extends HitBuilders.ScreenViewBuilder {
}
