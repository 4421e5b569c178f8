/*
 * Handles the add button shown inside the empty-list layout the same way as the top add button: it
 * opens a blank text dialog and stops refresh.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class EmptyAddButtonListener implements View.OnClickListener {
    final DptTextListFragment fragment;

    EmptyAddButtonListener(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void onClick(View view) {
        fragment.showNewTextDialog();
        fragment.canRefresh = false;
    }
}
