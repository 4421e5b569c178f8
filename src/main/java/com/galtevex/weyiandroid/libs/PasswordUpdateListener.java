/*
 * Reacts to the result of the client password update PUT by opening SuccessDialogActivity. Status
 * 200 shows the password-reset confirmation text and closes the current activity. Any other status
 * with a valid token shows the session warning text and leaves the activity open. Transport
 * failures are only written to the file log.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.SuccessDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.requests.HttpMethod;

class PasswordUpdateListener implements ResponseListener {

    final ClientProfileManager owner;

    PasswordUpdateListener(final ClientProfileManager owner) {

        super();
        this.owner = owner;
    }

    @Override
    public void onResponse(int status, String result) {

        owner.logRequest(status, result, "Client/Password/", HttpMethod.PUT);

        // When handleInvalidToken returns true, neither dialog is started here.
        if (!owner.handleInvalidToken(status, result)) { // Check to ensure token is valid

            if (status == 200) {

                Intent i = new Intent(owner.context, SuccessDialogActivity.class);
                i.putExtra("1007",
                        UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.pw_reset_15)));
                i.putExtra("1009",
                        UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.pw_reset_15)));
                owner.activity.startActivity(i);
                // finish() comes after startActivity, so the dialog is launched before the current
                // screen closes; the screen is only finished on status 200 and stays open after
                // any other status.
                owner.activity.finish();
            }
            else {

                // Any status other than 200 lands here, such as 400 or 500, and the same text goes
                // under both extras.
                Intent i = new Intent(owner.context, SuccessDialogActivity.class);
                i.putExtra("1007",
                        UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.text_session_warning_title)));
                i.putExtra("1009",
                        UiConfigHandler.getInstance().getValueOrDefault(owner.activity.getResources().getString(R.string.text_session_warning_title)));
                owner.activity.startActivity(i);
            }
        }
    }

    @Override
    public void onResponseCode(int status) {
    }

    @Override
    public void onError(String result) {

        FileLogger.getInstance().log("updateClientPassword failed: " + result,
                'e', "Acme-AcmeProfile....", true);
    }
}
