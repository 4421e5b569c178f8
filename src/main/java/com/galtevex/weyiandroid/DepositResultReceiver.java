/*
 * Fills the deposit package list when the package broadcast arrives and routes taps to
 * DepositOptionClickListener. The progress indicator is hidden for any received action, but the
 * list is filled only for the retrieved action and only while the list view exists.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

/**
 * Lists the deposit package options once loaded; a tap on one opens the payment fragment for it.
 */
class DepositResultReceiver extends BroadcastReceiver {
    final DepositPackagesActivity activity;

    DepositResultReceiver(DepositPackagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.hideProgress();
        if ("com.galtevex.weyiandroid.customer.DEPOSITPACKAGERETRIEVED".equals(intent.getAction()) && activity.packageListView != null) {
            // items and the adapter share the loader's list object, so a row's position is also
            // its index in items.
            activity.items = activity.loader.depositOptions;
            // ArrayAdapter with simple_list_item_1 shows each option by its toString text.
            activity.packageListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.loader.depositOptions));
            activity.packageListView.setOnItemClickListener(new DepositOptionClickListener(activity));
        }
    }
}
