/*
 * Handles the choice made in the image source dialog. Item 0 takes a photo with the camera, item 1
 * picks an existing image from the gallery, and any other index does nothing. Both paths first
 * call isStorageAvailable(true); if that fails they show a long toast with the no-sdcard text
 * instead. Results return to the account activity under request code 1 for the camera and 2 for
 * the gallery.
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

class ImageSourceClickListener implements DialogInterface.OnClickListener {
    final AccountActivity activity;

    ImageSourceClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // keepTempFile is set before the storage check, so it changes even on the toast
                // path: false for the camera and true for the gallery.
                activity.keepTempFile = false;
                Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (activity.isStorageAvailable(true)) {
                    // Inserting an empty ContentValues row gives a new MediaStore image URI for
                    // the camera to write into; the URI is kept on the activity and in the
                    // CameraCapture singleton.
                    activity.sourceUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    CameraCapture.getInstance().setImageUri(activity.sourceUri);
                    // MediaStore.EXTRA_OUTPUT names where the camera stores the
                    // full-size image.
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraCapture.getInstance().imageUri);
                    activity.startActivityForResult(imageIntent, 1);
                    return;
                }
                // No storage: the user gets a long toast and no intent is started.
                Toast.makeText(activity.getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
                return;
            case 1:
                activity.keepTempFile = true;
                if (activity.isStorageAvailable(true)) {
                    Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent1, 2);
                    return;
                }
                // Same toast as the camera path; no gallery intent is started.
                Toast.makeText(activity.getApplicationContext(), UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }
}
