/*
 * Intercepts keys on the text-list dialog so that the back key closes the fragment through
 * closeDialog instead of the dialog's default handling.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener3 implements DialogInterface.OnKeyListener {
    final DptTextListFragment fragment;

    BackKeyListener3(DptTextListFragment main) {
        this.fragment = main;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.fragment.closeDialog();
            // Returning true consumes back, so the dialog's own cancel does not run alongside
            // closeDialog.
            handled = true;
        }

        return handled;
    }
}
