package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the profile picture broadcast and displays the user's picture on the screen
class SettingsProfileReceiver extends BroadcastReceiver {
	/**
	 * The activity's fields are read and written directly, so it must have created profileLoader
	 * and avatar before this receiver is registered.
	 */
	final SettingsActivity settingsActivity;
	SettingsProfileReceiver(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	 @Override
	    public void onReceive(Context context, Intent intent) {
		 // If we see this event, we have a potential update to the profile picture
		 	if(intent.getAction().equals("com.galtevex.weyiandroid.customer.clientProfileImage")) {
		 		  // Obtain the user profile data and get the image
		 	     try {
					settingsActivity.userProfile = settingsActivity.profileLoader.loadCustomer();
				} catch (Exception e) {
					// If loading fails, userProfile keeps its previous value and the check below
					// uses that.
					settingsActivity.logError(e, null, false, false);
				}
		 	    // A profile with no picture leaves the current avatar in place.
		 	    if(settingsActivity.userProfile.thumbnail != null) {
			 	     // Update the image on the screen
			 	     settingsActivity.avatar.setImageBitmap(settingsActivity.userProfile.thumbnail);
		 	    }
		 	}
	 }
}
