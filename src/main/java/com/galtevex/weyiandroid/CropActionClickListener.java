/*
 * Forwards a click to the crop activity's onCropReady.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CropActionClickListener implements View.OnClickListener {
    final CropImageActivityAlternate owner;

    CropActionClickListener(CropImageActivityAlternate activity) {
        owner = activity;
    }

    public void onClick(View v) {
        owner.onCropReady();
    }
}
