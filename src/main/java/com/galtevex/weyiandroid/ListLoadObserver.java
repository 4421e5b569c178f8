/*
 * Watches an adapter's data set and logs one info line under the WEYIList tag on every change.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;
import android.util.Log;

class ListLoadObserver extends DataSetObserver {

    final ChatFragment fragment;

    ListLoadObserver(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        Log.i("WEYIList", "load time...");
    }

}
