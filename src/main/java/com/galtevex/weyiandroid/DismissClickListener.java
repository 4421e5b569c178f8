/*
 * Dismisses the language dialog; state loss is allowed, so it works even after state is saved.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final SelectTranslationLanguageDialog owner;

    DismissClickListener(SelectTranslationLanguageDialog dialog) {
        owner = dialog;
    }

    public void onClick(View v) {
        owner.dismissAllowingStateLoss();
    }
}
