/*
 * Handles the profile page's next button. An empty name opens an alert. Otherwise it moves on to
 * the language skills screen, stores the entered name on the customer, saves it, and has the
 * loader update the client name and profile image.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ProfileNextClickListener implements View.OnClickListener {

    final ProfileActivity activity;

    ProfileNextClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only a zero-length name is blocked; a name made only of spaces passes.
        if(activity.nameField.getText().toString().length() == 0) {
            Intent alertIntent = new Intent(activity.context, AlertDialogActivity.class);
            alertIntent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.create_an_account_15)));
            activity.startActivity(alertIntent);
        } else {
            // The next screen starts before the save, so a failed save is only logged and the user
            // still moves on.
            Intent pdIntent = new Intent(activity.context, LanguageSkillsActivity.class);
            activity.startActivity(pdIntent);
            activity.customer.setName(activity.nameField.getText().toString());
            try {
                activity.customerStore.saveCustomer(activity.customer);
            } catch (Exception e) {
                activity.logError(e,null,false,false);
            }
            activity.loader.updateClientName(activity.customer);
            activity.loader.updateProfileImage(activity.customer);
        }
    }
}
