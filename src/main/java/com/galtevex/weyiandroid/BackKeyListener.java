package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final SelectTranslationLanguageDialog owner;

    BackKeyListener(SelectTranslationLanguageDialog dialog) {
        owner = dialog;
    }

    /**
     * Returning true consumes both the back key down and key up events. All other keys pass
     * through.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
