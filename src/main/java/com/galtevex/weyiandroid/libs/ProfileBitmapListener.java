package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.listeners.BitmapListener;
import com.galtevex.weyiandroid.logging.FileLogger;

/**
 * Saves a downloaded profile bitmap into the stored customer and broadcasts success or failure.
 */
class ProfileBitmapListener implements BitmapListener {

    final ClientProfileManager owner;

    ProfileBitmapListener(final ClientProfileManager owner)  {
        super();
        this.owner = owner;
    }

    @Override
    public void onBitmapReceived(Bitmap b) {

        CustomerPrefs prefs = new CustomerPrefs(owner.context);
        // If loading fails, nothing is saved, so the stored customer is kept.
        SessionInfo cust = new SessionInfo();

        try {

            cust = prefs.loadCustomer(); // Load existing data to write to
        }
        catch (Exception e) {

            owner.logError(e, null, false, false);
            return;
        }

        // The customer is saved on both branches, so a null bitmap also overwrites the stored
        // picture.
        if(b != null) { // A profile picture was received, save it

            cust.setThumbnail(b);

            try {

                prefs.saveCustomer(cust);
            }
            catch (Exception e) {

                owner.logError(e, null, false, false);
            }

            // Notify that the profile image was retrieved
            Intent faceBookImageUpdateIntent = new Intent("com.galtevex.weyiandroid.customer.retrieveFbProfileImageSuccess");
            // Sent even if the save above failed, because save errors are only logged.
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(faceBookImageUpdateIntent);
        }
        else { // No profile picture was received, set it to empty

            cust.setThumbnail(new ImageUtils(owner.context).decodeBase64("")); // Set to empty image

            try {

                prefs.saveCustomer(cust);
            }
            catch (Exception e) {

                owner.logError(e, null, false, false);
            }

            // Notify that the profile image could not be retrieved
            Intent faceBookImageUpdateIntent = new Intent("com.galtevex.weyiandroid.customer.retrieveFbProfileImageFail");
            // The fail broadcast follows the save, even when that save threw.
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(faceBookImageUpdateIntent);
        }
    }

    @Override
    public void onStatus(int status) {

        // Any real HTTP status (100 or higher) hides the progress indicator.
        if (status >= 100) {

            owner.hideProgress();
        }
    }

    @Override
    public void onError(String result) {

        FileLogger.getInstance().log("BitmapFromURL failed: " + result,
                'e', "Acme-AcmeProfile....", true);
    }
}
