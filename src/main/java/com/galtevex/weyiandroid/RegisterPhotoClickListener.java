/*
 * Handles the choice made in RegisterActivity's profile photo dialog: item 0 launches the camera,
 * item 1 launches the image picker, and item 2 does nothing. Both launches check storage first and
 * otherwise show the localized no-sdcard toast. Results come back to the activity under request
 * codes 4 and 5.
 */
package com.galtevex.weyiandroid;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CameraCapture;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class RegisterPhotoClickListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;
    RegisterPhotoClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                // For the camera, an empty MediaStore row is inserted first to get a Uri. The Uri
                // is kept on the activity and in the CameraCapture singleton, and it is passed as
                // EXTRA_OUTPUT so the camera writes the full photo there.
                if (activity.isStorageAvailable(true)) {
                    activity.profileImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    CameraCapture.getInstance().setImageUri(activity.profileImageUri);
                    Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
                    activity.startActivityForResult(i, 4);
                }else{
                    Toast.makeText(activity, UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (activity.isStorageAvailable(true)) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    // Request code 5 keeps the picked image apart from the camera result, which
                    // uses code 4.
                    activity.startActivityForResult(pickIntent, 5);
                }else{
                    Toast.makeText(activity, UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                break;
        }
    }
}
