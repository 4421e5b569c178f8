/*
 * Saves the name typed into ResetNameActivity's field onto the profile, then reports it through
 * languageLoader and opens AccountActivity.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class ResetNameSaveListener implements View.OnClickListener {
    final ResetNameActivity activity;
    ResetNameSaveListener(ResetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Without a loaded profile the click has no effect.
        if (activity.userProfile == null) {
            return;
        }
        activity.userProfile.setName(activity.nameField.getText().toString());
        // If saving throws, the error is logged as non-fatal and both the update call and the
        // navigation are skipped, although the in-memory profile already holds the new name.
        try{
            activity.profileLoader.saveCustomer(activity.userProfile);
        }catch(Exception ex){
            activity.logError(ex, null, false, false);
            return;
        }
        activity.languageLoader.updateClientName(activity.userProfile);
        Intent profileIntent = new Intent(activity.context, AccountActivity.class);
        activity.startActivity(profileIntent);
    }
}
