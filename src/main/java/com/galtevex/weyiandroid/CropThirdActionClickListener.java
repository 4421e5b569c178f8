/*
 * Forwards a click to the crop activity's onCropDone.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CropThirdActionClickListener implements View.OnClickListener {
    final CropImageActivityAlternate owner;

    CropThirdActionClickListener(CropImageActivityAlternate activity) {
        owner = activity;
    }

    public void onClick(View v) {
        owner.onCropDone();
    }
}
