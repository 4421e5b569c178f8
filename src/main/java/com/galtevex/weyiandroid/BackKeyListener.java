package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Consumes every back key event, so the back key never closes the owner dialog (language choice,
 * video call, machine-translation chat); all other keys pass through.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final DialogFragment owner;

    BackKeyListener(DialogFragment dialog) {
        owner = dialog;
    }

    /**
     * Returning true consumes both the back key down and key up events.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
