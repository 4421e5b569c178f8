/*
 * Returns from ResetNameActivity to AccountActivity on click by starting a new AccountActivity
 * intent; the current activity is not finished here.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

class ResetNameBackListener implements View.OnClickListener {
    final ResetNameActivity activity;
    ResetNameBackListener(ResetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent profileIntent = new Intent(activity.context, AccountActivity.class);
        activity.startActivity(profileIntent);
    }
}
