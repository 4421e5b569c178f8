/*
 * Key handler for the language picker dialog; returning true for back consumes it, so the back key
 * does nothing and the dialog stays open.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LanguageKeyListener implements DialogInterface.OnKeyListener {
    final SelectLanguageFragment fragment;

    LanguageKeyListener(SelectLanguageFragment languageFragment) {
        this.fragment = languageFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
