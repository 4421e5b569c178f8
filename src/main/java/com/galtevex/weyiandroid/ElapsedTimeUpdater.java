/*
 * Runs on the UI thread for each tick: keeps the enter button disabled and dimmed, shows
 * countdownValue as mm:ss on the calling button, and makes that button and the status panel
 * visible.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ElapsedTimeUpdater implements Runnable {
    final ElapsedTimeTask task;

    ElapsedTimeUpdater(ElapsedTimeTask outer) {
        this.task = outer;
    }

    @Override
    public void run() {
        // A null enter button is skipped, and only the time is shown.
        if (task.fragment.enterButtonView != null) {
            task.fragment.enterButtonView.setEnabled(false);
            task.fragment.enterButtonView.setAlpha(0.5f);
        }

        //Display the time in the calling button
        int seconds = (int) task.fragment.countdownValue;
        int min = seconds / 60;
        seconds = seconds % 60;

        String output = String.format("%02d:%02d", min, seconds);
        task.fragment.callingButton.setText(output);
        if (task.fragment.callingButton.getVisibility() != View.VISIBLE || task.fragment.applicationStatusView.getVisibility() != View.VISIBLE) {
            task.fragment.callingButton.setVisibility(View.VISIBLE);
            task.fragment.applicationStatusView.setVisibility(View.VISIBLE);
        }
    }
}
