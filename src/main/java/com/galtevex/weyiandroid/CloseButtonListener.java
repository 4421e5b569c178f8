/*
 * Closes the language picker on click; dismissAllowingStateLoss lets it close even after the
 * activity's state was saved.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final SelectLanguageFragment fragment;

    CloseButtonListener(SelectLanguageFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dismissAllowingStateLoss();
    }
}
