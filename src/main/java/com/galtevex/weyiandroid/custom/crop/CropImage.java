package com.galtevex.weyiandroid.custom.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the crop screen for a source image; the square crop is written to the output URI and the
 * result comes back to the caller under REQUEST_CROP.
 */
public class CropImage {
    public static final int REQUEST_CROP = 6709;
    private final Intent intent = new Intent();

    private CropImage(Uri source, Uri output) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static CropImage of(Uri source, Uri output) {
        return new CropImage(source, output);
    }

    public CropImage asSquare() {
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
