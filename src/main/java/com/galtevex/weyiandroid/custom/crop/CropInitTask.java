/*
 * Runnable that builds the default crop overlay, redraws the image view, and, when that overlay is
 * the view's only one, stores it on the activity and marks it selected.
 */
package com.galtevex.weyiandroid.custom.crop;

class CropInitTask implements Runnable {
    final CropInitializer initializer;

    CropInitTask(CropInitializer initializer) {
        this.initializer = initializer;
    }

    public void run() {
        this.initializer.resetCropWindow();
        this.initializer.activity.imageView.invalidate();
        if (this.initializer.activity.imageView.overlays.size() == 1) {
            this.initializer.activity.cropOverlay = (CropOverlay) this.initializer.activity.imageView.overlays.get(0);
            this.initializer.activity.cropOverlay.setSelected(true);
        }

    }
}
