/*
 * Merges a loaded transaction history page into the activity's list and refreshes the adapter. The
 * retrieved action clears the list first, the failed action adds nothing, and any other action
 * appends the loader's transactions. For example, 20 shown rows plus a later page of 20 give 40.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Puts a loaded history page into the list: the first page replaces it, later pages append.
 */
class TransactionResultReceiver extends BroadcastReceiver {
    final TransactionHistoryActivity activity;

    TransactionResultReceiver(TransactionHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hidden for every action, failures included.
        activity.hideProgress();
        String action = intent.getAction();
        if ("com.galtevex.weyiandroid.customer.TRANSACTIONHISTORYRETRIEVED".equals(action)) {
            activity.items.clear();
        }
        if (!"com.galtevex.weyiandroid.customer.TRANSACTIONHISTORYRETRIEVEFAILED".equals(action)) {
            activity.items.addAll(activity.transactionLoader.transactions);
        }
        activity.historyAdapter.setItems(activity.items, activity.transactionLoader.morePages);
        // Clearing the loading flag lets the next scroll to the end ask for another page.
        activity.historyAdapter.setLoading(false);
    }
}
