/*
 * Handles the register screen's next button according to exitPending. When it is set, a
 * confirmation dialog activity is opened and its answer returns with request code 1. Otherwise
 * registration is cancelled and the app returns to the splash screen.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class RegisterNextClickListener implements View.OnClickListener {

    final RegisterActivity activity;

    RegisterNextClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.exitPending) {
            Intent intent = new Intent(activity.appContext, ConfirmationDialogActivity.class);
            intent.putExtra("1002", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.create_an_account_16)));
            activity.startActivityForResult(intent, 1);
        } else {
            activity.sessionManager.cancelRegistration();
            Intent intent = new Intent(activity.appContext, SplashActivity.class);
            activity.startActivity(intent);
            // Finishing after starting the splash screen removes the register screen from the back
            // stack.
            activity.finish();
        }
    }
}
