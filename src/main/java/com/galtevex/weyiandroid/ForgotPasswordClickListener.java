/*
 * Opens ForgotPasswordActivity from RequestResetPasswordActivity on click, building the intent
 * from the activity's stored context; the clicked view is not used.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final RequestResetPasswordActivity activity;
    ForgotPasswordClickListener(RequestResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent profileIntent = new Intent(activity.context, ForgotPasswordActivity.class);
        activity.startActivity(profileIntent);
    }
}
