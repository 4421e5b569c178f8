/*
 * Receives list item clicks on behalf of the chat fragment and ignores them, so tapping a row
 * triggers no action.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemClickListener implements AdapterView.OnItemClickListener {

    final ChatFragment fragment;

    EmptyItemClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
    }

}
