package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Build facts: whether this is a debuggable build (turns on verbose logging) and the device's SDK level.
 */
public final class AppConfig {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private AppConfig() {}

    public static boolean isDebugBuild(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
