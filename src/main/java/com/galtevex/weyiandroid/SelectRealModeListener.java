/*
 * Marks the real mode on HomeActivity: the real image gets its selected drawable, the cloud and
 * dpt images get unselected ones, and pageState becomes 3.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class SelectRealModeListener implements View.OnClickListener {

    SelectRealModeListener(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void onClick(View v) {
        activity.cloudImage.setImageResource(R.drawable.weyi_cloud_unselected);
        activity.dptImage.setImageResource(R.drawable.weyi_cloud_unselected);
        activity.realImage.setImageResource(R.drawable.weyi_real_selected);
        // Across the three mode listeners, pageState 1, 2 and 3 go with the cloud, dpt and real
        // images.
        activity.pageState = 3;
    }
}
