/*
 * Gives the profile avatar a pressed look by tinting it on touch down, then clears the tint and
 * runs the activity's avatar click handler on touch up.
 */
package com.galtevex.weyiandroid;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ProfileAvatarTouchListener implements View.OnTouchListener {

    final ProfileActivity activity;

    ProfileAvatarTouchListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.avatarView.setColorFilter(activity.getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.avatarView.clearColorFilter();
            activity.onAvatarClick(v);
        }
        // Returning true consumes the whole gesture, so ACTION_UP reaches this method and the
        // view's own click handling does not run.
        return true;
    }
}
