// Stand-in for the video call SDK's camera capturer (plain stand-in for a camera): it only knows
// which camera it uses.
package com.twilio.conversations;

import android.content.Context;

public class CameraCapturer {
    public enum CameraSource { CAMERA_SOURCE_FRONT_CAMERA, CAMERA_SOURCE_BACK_CAMERA }

    private CameraSource source;

    private CameraCapturer(CameraSource source) {
        this.source = source;
    }

    public static CameraCapturer create(Context context, CameraSource source, CapturerErrorListener listener) {
        return new CameraCapturer(source);
    }

    public void switchCamera() {
        source = source == CameraSource.CAMERA_SOURCE_FRONT_CAMERA
                ? CameraSource.CAMERA_SOURCE_BACK_CAMERA : CameraSource.CAMERA_SOURCE_FRONT_CAMERA;
    }
}
