/*
 * Marks the first mode on HomeActivity: the cloud image gets its selected drawable, the dpt and
 * real images get unselected ones, and pageState becomes 1.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class SelectFirstModeListener implements View.OnClickListener {

    SelectFirstModeListener(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void onClick(View v) {
        activity.cloudImage.setImageResource(R.drawable.weyi_cloud_selected);
        activity.dptImage.setImageResource(R.drawable.weyi_cloud_unselected);
        activity.realImage.setImageResource(R.drawable.weyi_real_unselected);
        // Across the three mode listeners, pageState 1, 2 and 3 go with the cloud, dpt and real
        // images.
        activity.pageState = 1;
    }
}
