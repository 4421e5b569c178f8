package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every back key event, so the back key never closes the call dialog; all other keys pass
 * through.
 */
class BackKeyListener implements DialogInterface.OnKeyListener{
    final VideoCallFragment fragment;

    BackKeyListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
