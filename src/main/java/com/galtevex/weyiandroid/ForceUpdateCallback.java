package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Answer to the force-update warning: its only button opens the app's store page (the web page
 * when no store app is there).
 */
class ForceUpdateCallback implements ConfirmCallback {
    final Activity activity;

    ForceUpdateCallback(PrerequestCallback parent) {
        activity = parent.activity;
    }

    ForceUpdateCallback(HomePrerequestCallback parent) {
        activity = parent.owner;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
