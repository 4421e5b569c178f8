/*
 * Cancels the request from either the close image button or the cancel button: the ringing player
 * is released and the fragment's listener, if still attached, receives onRequestCancelled.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class RequestButtonClickListener implements View.OnClickListener {
    final RequestDialogFragment owner;
    RequestButtonClickListener(RequestDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                owner.player.release();
                // listener becomes null in onDetach, so the callback is skipped after detaching.
                if (owner.listener != null) {
                    owner.listener.onRequestCancelled();
                }
                break;
            case R.id.cancel_request_btn:
                owner.player.release();
                if (owner.listener != null) {
                    owner.listener.onRequestCancelled();
                }
                break;
        }
    }
}
