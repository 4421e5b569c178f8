/*
 * Sends the verification code and new password to activityHelper.resetPassword when the new and
 * confirm fields match. Otherwise it opens AlertDialogActivity with the localized pw_reset_14 text
 * under extra 1001.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ResetPasswordClickListener implements View.OnClickListener {
    final RequestResetPasswordActivity activity;
    ResetPasswordClickListener(RequestResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // The comparison is exact string equality, so two empty fields count as a match and are
        // submitted.
        if (activity.newPasswordField.getText().toString().equals(activity.confirmPasswordField.getText().toString())) {
            activity.activityHelper.resetPassword(activity.callerId, activity.verificationCodeField.getText().toString(),
                    activity.newPasswordField.getText().toString());
        }else{
            Intent errorIntent = new Intent(activity.context, AlertDialogActivity.class);
            errorIntent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.pw_reset_14)));
            activity.startActivity(errorIntent);
        }
    }
}
