package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the balance the wallet presenter fetched; a failed fetch leaves the shown value.
 */
class WalletResultReceiver extends BroadcastReceiver {
    final WalletActivity activity;

    WalletResultReceiver(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.galtevex.weyiandroid.customer.CLIENT_BANLANCERETRIEVED".equals(intent.getAction()) && activity.balanceView != null) {
            activity.balanceView.setText(activity.walletPresenter.balance);
        }
    }
}
