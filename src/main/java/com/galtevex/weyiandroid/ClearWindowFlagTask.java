/*
 * Runs on the UI thread to drop the keep-screen-on flag from the host activity's window; the
 * fragment must still have an activity.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class ClearWindowFlagTask implements Runnable {
    final DptTextListFragment fragment;

    ClearWindowFlagTask(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void run() {
        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
