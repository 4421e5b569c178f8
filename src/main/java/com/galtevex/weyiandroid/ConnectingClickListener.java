/*
 * Handles taps on the connecting dialog's close button and its "connecting" text; any other view
 * id is ignored.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ConnectingClickListener implements View.OnClickListener {
    final ConnectingDialog owner;

    ConnectingClickListener(ConnectingDialog dialog) {
        owner = dialog;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The close path stops the dots timer and releases the ringtone. ringtonePlayer is
            // null in Text mode because the ringtone is created only for calls. It then tells the
            // host, unless onDetach has already cleared the listener.
            case R.id.close_button:
                owner.dotsTimer.cancel();
                if (owner.ringtonePlayer != null) {
                    owner.ringtonePlayer.release();
                }
                if (owner.listener != null) {
                    owner.listener.onConnectingClosed();
                }
                break;
            // Tapping the connecting text stops the timer and ringtone without notifying the host,
            // so the dialog stays open.
            case R.id.connecting_now_tv:
                owner.dotsTimer.cancel();
                if (owner.ringtonePlayer != null) {
                    owner.ringtonePlayer.release();
                }

                owner.stopConnecting();
                break;
            default:
                break;
        }


    }
}
