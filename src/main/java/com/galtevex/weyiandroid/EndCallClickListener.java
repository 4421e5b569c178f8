/*
 * Click handler for the end call button; it passes the clicked view to the fragment's
 * onEndCallClick, which stops the clock and closes the dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class EndCallClickListener implements View.OnClickListener{
    final VideoCallFragment fragment;

    EndCallClickListener(VideoCallFragment videoCallFragment) {
        this.fragment = videoCallFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onEndCallClick(view);
    }
}
