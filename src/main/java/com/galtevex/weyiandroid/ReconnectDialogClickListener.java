/*
 * Routes the reconnect dialog's buttons to its ReconnectListener. Close calls closeDialog, while
 * the call and text buttons start a connection of type Call or Video and then dismiss the dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ReconnectDialogClickListener implements View.OnClickListener {

    final ReconnectDialogFragment fragment;

    ReconnectDialogClickListener(ReconnectDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                // This branch leaves dismissing the dialog to the listener's closeDialog.
                if (fragment.listener != null) {
                    fragment.listener.closeDialog();
                }
                break;
            case R.id.reconnect_call_button:
            case R.id.reconnect_text_button:
                // Without a listener, none of the buttons does anything.
                if (fragment.listener != null) {
                    if (v.getId() == R.id.reconnect_call_button) {
                        fragment.listener.startConnection("Call");
                    } else {
                        fragment.listener.startConnection("Video");
                    }
                    fragment.dismissAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }
}
