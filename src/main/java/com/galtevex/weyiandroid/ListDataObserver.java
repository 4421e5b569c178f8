/*
 * Observer registered on the text-list adapter; on a data change, it only runs the base
 * DataSetObserver behaviour.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {
    final DptTextListFragment fragment;

    ListDataObserver(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void onChanged() {
        super.onChanged();
    }
}
