/*
 * Forwards a click to the crop activity's returnCroppedImage.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CropSecondActionClickListener implements View.OnClickListener {
    final CropImageActivityAlternate owner;

    CropSecondActionClickListener(CropImageActivityAlternate activity) {
        owner = activity;
    }

    public void onClick(View v) {
        owner.returnCroppedImage();
    }
}
