/*
 * On click, opens ConfirmationDialogActivity for a result and passes it, under key "1002", the
 * value UiConfigHandler returns for the create-an-account string resource.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class CreateAccountClickListener implements View.OnClickListener {
    final CodeVerificationActivity activity;

    CreateAccountClickListener(CodeVerificationActivity outer) {
        this.activity = outer;
    }

    @Override
    public void onClick(View v) {

        //Launch the confirmation dialog
        Intent dialogIntent = new Intent(activity.context, ConfirmationDialogActivity.class);
        dialogIntent.putExtra("1002", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.create_an_account_16)));
        // Request code 1 lets the activity's onActivityResult tell this dialog's reply apart.
        activity.startActivityForResult(dialogIntent, 1);
    }
}
