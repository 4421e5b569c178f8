/*
 * Takes the language list from the broadcast extra, stores it on the account screen and shows it
 * there.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Shows the client's language skills on the account screen when the list arrives.
 */
class LanguageListReceiver extends BroadcastReceiver {
    final AccountActivity activity;

    LanguageListReceiver(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList list = (ArrayList) intent.getSerializableExtra("com.galtevex.weyiandroid.customer.retrievedLanguageList");
        // When the extra is missing, the stored languages and the shown list stay as they were.
        if (list != null) {
            activity.languages = list;
            activity.showLanguages(list);
        }
    }
}
