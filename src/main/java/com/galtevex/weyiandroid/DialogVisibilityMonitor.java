package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.util.TimerTask;

//Check the visibility of the dialog and refresh accordingly
class DialogVisibilityMonitor extends TimerTask {
    /**
     * Runs on the Timer's background thread, not on the UI thread.
     */
    final MainHomeActivity activity;

    DialogVisibilityMonitor(MainHomeActivity activity1) {
        activity = activity1;
    }

    @Override
    public void run() {
        // All three must hold; canRefresh is the fragment's own flag, checked in addition to isVisible
        // and isAdded.
        if (activity.dptProFragment.isVisible() && activity.dptProFragment.isAdded() && activity.dptProFragment.canRefresh) {
            activity.dptProFragment.startPolling();
            // Once the fragment is visible, this timer is cancelled and nulled so the check stops
            // repeating and is not cancelled twice.
            if (activity.callTimer != null) {
                activity.callTimer.purge();
                activity.callTimer.cancel();
                activity.callTimer = null;
                FileLogger.getInstance().log("***Background Monitor for DialogFragment visibility: VISIBLE....", 'd', "Weyi-DPTTextList Monitor", false);
            }
        } else {
            // While the fragment is hidden, its own poll timer is stopped; a null value marks
            // it as already stopped.
            if (activity.dptProFragment.pollTimer != null) {
                activity.dptProFragment.pollTimer.purge();
                activity.dptProFragment.pollTimer.cancel();
                activity.dptProFragment.pollTimer = null;
            }
            FileLogger.getInstance().log("***Background Monitor for DialogFragment visibility: NOT VISIBLE....", 'd', "Weyi-DPTTextList Monitor", false);
        }
    }
}
