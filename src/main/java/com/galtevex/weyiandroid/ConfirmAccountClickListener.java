/*
 * Opens ConfirmationDialogActivity for a result when clicked, passing a prompt under the extra key
 * "1002".
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ConfirmAccountClickListener implements View.OnClickListener {

    ConfirmAccountClickListener(LanguageSkillsActivity activity) {
        this.activity = activity;
    }

    final LanguageSkillsActivity activity;

    @Override
    public void onClick(View v) {
        // The prompt is the create-account string resource passed through
        // UiConfigHandler.getValueOrDefault. Request code 2 comes back to LanguageSkillsActivity
        // in onActivityResult, which is how the reply is identified.
        Intent intent = new Intent(activity.context,
                ConfirmationDialogActivity.class);
        intent.putExtra(
                "1002",
                UiConfigHandler.getInstance().getValueOrDefault(
                        activity.getResources().getString(
                                R.string.create_an_account_16)));
        activity.startActivityForResult(intent, 2);
    }
}
