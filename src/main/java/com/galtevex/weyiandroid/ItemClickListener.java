/*
 * Opens the tapped text block: the clicked row index is looked up in the fragment's adapter and
 * passed to showTextDialog, which also pauses refreshing.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final DptTextListFragment fragment;

    ItemClickListener(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        fragment.showTextDialog(fragment.adapter.getItemAt(i));
    }
}
