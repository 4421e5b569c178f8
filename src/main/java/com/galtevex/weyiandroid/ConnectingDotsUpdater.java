/*
 * Cycles the dialog's connecting text through one, two and three trailing dots, once per timer
 * tick, on the UI thread.
 */
package com.galtevex.weyiandroid;

import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ConnectingDotsUpdater implements Runnable {
    final ConnectingDotsTask owner;

    ConnectingDotsUpdater(ConnectingDotsTask task) {
        owner = task;
    }

    /**
     * The fragment can detach between posting and running, hence the second isAdded check. With
     * base text X from connecting_page_3, "X." becomes "X..", "X.." becomes "X...", and "X..."
     * becomes "X.". Any other text, such as the layout's initial text, resets to "X.".
     */
    public void run() {
        if (owner.owner.isAdded()) {
            TextView connectingTv = (TextView) owner.owner.rootView.findViewById(R.id.connecting_now_tv);

            if (connectingTv.getText().toString()
                    .equals(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + ".")) {
                connectingTv.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + "..");
            } else if (connectingTv.getText().toString()
                    .equals(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + "..")) {
                connectingTv.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + "...");
            } else if (connectingTv.getText().toString()
                    .equals(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + "...")) {
                connectingTv.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + ".");
            } else {
                connectingTv.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.connecting_page_3)) + ".");
            }
        }
    }
}
