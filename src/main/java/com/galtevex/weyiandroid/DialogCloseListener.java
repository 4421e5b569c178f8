package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Let dialog to close. It is used to request.
 */
class DialogCloseListener implements View.OnClickListener {

    final DialogWindowFragment dialog;

    DialogCloseListener(DialogWindowFragment dialogWindowFragment) {
        dialog = dialogWindowFragment;
    }

    /**
     * dismissAllowingStateLoss avoids an exception when the click lands after the activity saved
     * its state.
     */
    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
