/*
 * When both password fields match, sets the new password on the loaded profile, saves it and then
 * sends it through languageLoader.updateClientPassword. A mismatch shows the pw_reset_14 alert
 * instead. No navigation follows a successful save.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ResetPasswordSubmitListener implements View.OnClickListener {
    final ResetPasswordActivity activity;
    ResetPasswordSubmitListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.newPasswordField.getText().toString().equals(activity.confirmPasswordField.getText().toString())) {
            // A matching entry with no loaded profile has no effect.
            if (activity.userProfile == null) {
                return;
            }
            activity.userProfile.setPassword(activity.newPasswordField.getText().toString());
            // A failed save is logged as non-fatal and ends the click before the update call,
            // while the in-memory profile still holds the new password.
            try {
                activity.profileLoader.saveCustomer(activity.userProfile);
            } catch (Exception ex) {
                activity.logError(ex, null, false, false);
                return;
            }
            activity.languageLoader.updateClientPassword(activity.userProfile);
        } else {
            Intent errorIntent = new Intent(activity.context, AlertDialogActivity.class);
            errorIntent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.pw_reset_14)));
            activity.startActivity(errorIntent);
        }
    }
}
