/*
 * Handles the rating dialog's next button: it hands the fragment's items to the attached listener
 * and dismisses the dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class RatingDialogClickListener implements View.OnClickListener {

    final RatingDialogFragment fragment;

    RatingDialogClickListener(RatingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rating_next_button:
                // With no listener attached, the click does nothing and the dialog, which is not
                // cancelable, stays open.
                if (fragment.listener != null) {
                    fragment.listener.submitRatings(fragment.items);
                    fragment.dismissAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }
}
