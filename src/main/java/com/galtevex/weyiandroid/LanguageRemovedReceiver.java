package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A language skill was removed on the account screen: fetch the list again.
 */
class LanguageRemovedReceiver extends BroadcastReceiver {
    final AccountActivity activity;

    LanguageRemovedReceiver(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.contentManager.fetchClientLanguages();
    }
}
