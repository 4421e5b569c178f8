/*
 * Routes the two buttons of an AlertDialogFragment. Each button passes its entry from
 * buttonResponses to the result listener, then fires the matching ConfirmCallback method, then
 * dismisses the dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class AlertButtonListener implements View.OnClickListener {

    AlertButtonListener(AlertDialogFragment alertDialogFragment) {
        dialog = alertDialogFragment;
    }

    final AlertDialogFragment dialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first button sends buttonResponses[0] and counts as cancel, and the second sends
            // [1] and counts as confirm. A click from any other id falls through and leaves the
            // dialog open.
            case R.id.alert_first_button:
                if (dialog.listener != null) {
                    dialog.listener.onResult(dialog.buttonResponses[0]);
                }
                if (dialog.callback != null) {
                    dialog.callback.onCancel();
                }
                dialog.dismiss();
                break;
            case R.id.alert_second_button:
                if (dialog.listener != null) {
                    dialog.listener.onResult(dialog.buttonResponses[1]);
                }
                if (dialog.callback != null) {
                    dialog.callback.onConfirm();
                }
                dialog.dismiss();
                break;
        }
    }
}
