/*
 * Builds a centered starting crop window over the activity's image and attaches it to the image
 * view. The setup is posted through the activity's handler, so it runs later on that handler's
 * thread.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.graphics.Rect;
import android.graphics.RectF;

class CropInitializer {
    final CropImageActivity activity;

    CropInitializer(CropImageActivity activity) {
        this.activity = activity;
    }

    final void resetCropWindow() {
        if (this.activity.image != null) {
            CropOverlay overlay = new CropOverlay(this.activity.imageView);
            int width = this.activity.image.getWidth();
            int height = this.activity.image.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            // Starts with a square four-fifths of the shorter side; e.g. a 1000x600 image gives
            // 480x480.
            int cropWidth = 4 * Math.min(width, height) / 5;
            int cropHeight = cropWidth;
            if (this.activity.aspectX != 0) {
                cropHeight = cropWidth;
                if (this.activity.aspectY != 0) {
                    // Shrinks one side to match aspectX:aspectY; e.g. 16:9 on 480 gives height
                    // 480*9/16 = 270, while 3:4 gives width 3*480/4 = 360.
                    if (this.activity.aspectX > this.activity.aspectY) {
                        cropHeight = cropWidth * this.activity.aspectY / this.activity.aspectX;
                    } else {
                        cropWidth = this.activity.aspectX * cropWidth / this.activity.aspectY;
                    }
                }
            }

            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            RectF cropRect = new RectF(left, top, left + cropWidth, cropHeight + top);
            // The aspect ratio is locked only when both aspect values are non-zero.
            overlay.initialize(this.activity.imageView.getUnrotatedMatrix(), imageRect, cropRect, this.activity.aspectX != 0 && this.activity.aspectY != 0);
            this.activity.imageView.add(overlay);
        }
    }

    public void scheduleCropSetup() {
        this.activity.handler.post(new CropInitTask(this));
    }
}
