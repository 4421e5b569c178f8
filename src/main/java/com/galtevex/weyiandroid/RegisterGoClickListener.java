/*
 * Runs the register activity's go action for any click, passing the activity's content root
 * instead of the clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RegisterGoClickListener implements View.OnClickListener {

    final RegisterActivity activity;

    RegisterGoClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onGoClick(activity.findViewById(android.R.id.content));
    }
}
