package com.galtevex.weyiandroid.logging;

import android.net.Uri;

/**
 * Keeps the Uri a camera intent writes to, so onActivityResult can read it back (the camera's
 * result intent carries no data Uri).
 */
public class CameraCapture {
    private static final CameraCapture instance = new CameraCapture();
    public Uri imageUri;

    public static CameraCapture getInstance() {
        return instance;
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
