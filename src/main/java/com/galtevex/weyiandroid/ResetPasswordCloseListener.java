/*
 * Closes ResetPasswordActivity by finishing it when the bound view is clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ResetPasswordCloseListener implements View.OnClickListener {
    final ResetPasswordActivity activity;
    ResetPasswordCloseListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }
}
