/*
 * Forwards every click it receives to CallConnectedDialogFragment.onEndCallClick, passing the
 * clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final CallConnectedDialogFragment target;

    ViewClickListener(CallConnectedDialogFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onEndCallClick(v);
    }
}
