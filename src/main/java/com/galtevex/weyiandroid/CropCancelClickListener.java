/*
 * Closes the crop screen with RESULT_CANCELED and an empty Intent, so the caller receives no data.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CropCancelClickListener implements View.OnClickListener {
    final CropImageActivityAlternate owner;

    CropCancelClickListener(CropImageActivityAlternate activity) {
        owner = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        owner.setResult(Activity.RESULT_CANCELED, intent);
        owner.finish();
    }
}
