/*
 * Receives long presses on list items and returns false, reporting each one as unconsumed without
 * acting on it or reading its arguments.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

class EmptyItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ChatFragment fragment;

    EmptyItemLongClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long arg3) {
        return false;
    }
}
