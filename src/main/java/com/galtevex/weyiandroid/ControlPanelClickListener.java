/*
 * Tapping the control panel posts a ControlsToggleRunnable to the UI thread, which shows the
 * controls and restarts their hide delay.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ControlPanelClickListener implements View.OnClickListener{
    final VideoCallFragment fragment;

    ControlPanelClickListener(VideoCallFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().runOnUiThread(new ControlsToggleRunnable(this));
    }
}
