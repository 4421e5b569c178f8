/*
 * Handles a pick from a list dialog on the forgot-password screen. Each of the first two items
 * requests a password reset for the typed email, with 1 or 2 as the second argument.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;

class ForgotPasswordDialogListener implements DialogInterface.OnClickListener {
    final ForgotPasswordActivity activity;
    ForgotPasswordDialogListener(ForgotPasswordActivity forgotPasswordActivity) {
        activity = forgotPasswordActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the picked item's position. For example, the second item (1) sends 2. Any other
        // value, such as a negative button id, does nothing.
        switch (which) {
            case 0:
                activity.passwordResetManager.requestPasswordReset(activity.
                        emailField.getText().toString(), 1);
                break;
            case 1:
                activity.passwordResetManager.requestPasswordReset(activity.
                        emailField.getText().toString(), 2);
                break;
            default:
                break;
        }
    }
}
