/*
 * Refreshes the SelectLanguageActivity list when the clientSystemLanguage broadcast arrives,
 * refilling its list view with the system language names.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ClientSystemLanguageReceiver extends BroadcastReceiver {
    final SelectLanguageActivity activity;
    ClientSystemLanguageReceiver(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.galtevex.weyiandroid.customer.clientSystemLanguage")){
            // languages is replaced first, because item clicks read the JSON entry at the clicked
            // row's position from it.
            activity.languages = activity.languageLoader.getSystemLanguages();
            activity.populateLanguages(activity.listView, activity.languageLoader.getSystemLanguageNames());
        }
    }
}
