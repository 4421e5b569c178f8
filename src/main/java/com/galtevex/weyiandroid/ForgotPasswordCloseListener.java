/*
 * Finishes ForgotPasswordActivity when its close view is clicked, dropping whatever was typed.
 */
package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Close ForgotPwdActivity
 */
class ForgotPasswordCloseListener implements View.OnClickListener {
    final ForgotPasswordActivity activity;
    ForgotPasswordCloseListener(ForgotPasswordActivity forgotPasswordActivity) {
        activity = forgotPasswordActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
