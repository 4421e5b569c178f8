package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

/**
 * Left toolbar button of the profile step: asks whether to cancel the registration; the answer
 * comes back to ProfileActivity under request code 2.
 */
class ProfileLeftClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileLeftClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, ConfirmationDialogActivity.class);
        intent.putExtra("1002", UiConfigHandler.getInstance().getValueOrDefault(
                activity.getResources().getString(R.string.create_an_account_16)));
        activity.startActivityForResult(intent, 2);
    }
}
