/*
 * Acts on the choice made in the profile photo dialog: item 0 captures a new photo with the camera
 * and item 1 picks an existing image from the gallery. Both need mounted storage and otherwise
 * show a no-SD-card toast. keepTemp is set before the storage check in either case. The request
 * code passed to startActivityForResult equals the item index, so the activity's result handler
 * can tell the two sources apart.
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

class ProfilePhotoDialogListener implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    ProfilePhotoDialogListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = null;
        // Any index other than 0 or 1 does nothing.
        switch (which) {
            case 0:
                //take photo
                activity.keepTemp = false;
                if (activity.isStorageMounted(true)) {
                    // Creates an empty MediaStore entry for the camera to write into. The same Uri
                    // is kept on the activity and in the CameraCapture singleton, and the
                    // singleton's copy is the one handed to the camera.
                    activity.imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    CameraCapture.getInstance().setImageUri(activity.imageUri);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
                    activity.startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(activity, UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                //choose gallery
                activity.keepTemp = true;
                if (activity.isStorageMounted(true)) {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(activity, UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
