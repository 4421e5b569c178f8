/*
 * Marks the second mode on HomeActivity: the dpt image gets the selected cloud drawable, the other
 * two get unselected ones, and pageState becomes 2.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class SelectSecondModeListener implements View.OnClickListener {

    SelectSecondModeListener(HomeActivity activity) {
        this.activity = activity;
    }

    final HomeActivity activity;

    @Override
    public void onClick(View v) {
        activity.cloudImage.setImageResource(R.drawable.weyi_cloud_unselected);
        activity.dptImage.setImageResource(R.drawable.weyi_cloud_selected);
        activity.realImage.setImageResource(R.drawable.weyi_real_unselected);
        // Across the three mode listeners, pageState 1, 2 and 3 go with the cloud, dpt and real
        // images.
        activity.pageState = 2;
    }
}
