/*
 * Posted to the UI thread so that the adapter tells the list view its data changed.
 */
package com.galtevex.weyiandroid;

class NotifyDataChangedTask2 implements Runnable {
    final DptTextListFragment fragment;

    NotifyDataChangedTask2(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
