/*
 * Reacts to registration and Facebook photo broadcasts for RegisterActivity. On
 * registrationStarted it opens a confirmation dialog showing the phone number, and it uploads the
 * customer's thumbnail when one is set. On registrationStartFailed it shows a generic error alert.
 * Both Facebook photo outcomes, success and failure, redraw the profile from the customer. Each
 * action is checked separately, so any action not listed is ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class RegistrationReceiver extends BroadcastReceiver {
    final RegisterActivity activity;
    RegistrationReceiver(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.galtevex.weyiandroid.customer.registrationStarted")){
            Intent error = new Intent(activity.appContext, ConfirmationDialogActivity.class);
            // Only regionId 222 passes the number through formatPhoneNumber; every other region
            // shows it as stored. Extra 1002 carries the localized message followed by the prefix,
            // a space and the number, while extra 1004 carries only the prefix and number.
            if(activity.regionId == 222) {
                error.putExtra("1002", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.create_an_account_10)) +
                        activity.phonePrefix + " " + activity.formatPhoneNumber(activity.phoneNumber));
                error.putExtra("1004", activity.phonePrefix + " " + activity.formatPhoneNumber(activity.phoneNumber));
            }
            else {
                error.putExtra("1002", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.create_an_account_10)) +
                        activity.phonePrefix + " " + activity.phoneNumber);
                error.putExtra("1004", activity.phonePrefix + " " + activity.phoneNumber);
            }
            // Request code 3 routes the dialog's result back to RegisterActivity, and the upload
            // below starts without waiting for it.
            activity.startActivityForResult(error, 3);
            ImageUtils i = new ImageUtils(activity.appContext);
            // Upload is skipped when the image is null or equals what decodeBase64 returns for ""
            // or " ". A Facebook photo was downloaded into the customer's image, so it goes up here
            // too.
            if(activity.customer.thumbnail != null && !activity.customer.thumbnail.equals(i.decodeBase64("")) && !activity.customer.thumbnail.equals(i.decodeBase64(" "))) {
                activity.profileImageLoader.updateProfileImage(activity.customer);
            }
        }
        if(intent.getAction().equals("com.galtevex.weyiandroid.customer.registrationStartFailed")){
            Intent error = new Intent(activity.appContext, AlertDialogActivity.class);
            error.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.unknown_error)));
            activity.startActivity(error);
        }
        if(intent.getAction().equals("com.galtevex.weyiandroid.customer.retrieveFbProfileImageSuccess")){
            activity.showProfileFromCustomer();
        }
        if(intent.getAction().equals("com.galtevex.weyiandroid.customer.retrieveFbProfileImageFail")){
            activity.showProfileFromCustomer();
        }
    }
}
