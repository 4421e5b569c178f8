/*
 * Handles the close button by calling the fragment's closeDialog, which dismisses it and stops
 * both timers.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final DptTextListFragment fragment;

    BackButtonListener(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void onClick(View view) {
        fragment.closeDialog();
    }
}
