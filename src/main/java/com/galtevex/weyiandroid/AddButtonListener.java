/*
 * Handles clicks on the list's add button by opening a blank text dialog and stopping the
 * poll-driven refresh.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class AddButtonListener implements View.OnClickListener {
    final DptTextListFragment fragment;

    AddButtonListener(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void onClick(View view) {
        fragment.showNewTextDialog();
        fragment.canRefresh = false;
    }
}
