/*
 * Gives the region flag button a pressed tint on touch down, then clears the tint and calls the
 * activity's onRegionClick on touch up.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class RegisterRegionTouchListener implements View.OnTouchListener {

    final RegisterActivity activity;

    RegisterRegionTouchListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.flagButton.setColorFilter(activity.getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.flagButton.clearColorFilter();
            activity.onRegionClick(v);
        }
        // Consuming every event means the view's own click handling never fires, so onRegionClick
        // is the only action taken.
        return true;
    }
}
