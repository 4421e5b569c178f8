/*
 * Shows the AlertFinish dialog and starts its dot animation. It creates the dialog once and adds
 * it through a fragment transaction if it is not yet added. It then starts a Timer that runs
 * AlertDotsTask at once and again every 167 ms. The timer and task are stored on the owner, which
 * is where AlertDismissRunnable reaches them to stop the timer.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

import com.galtevex.weyiandroid.widgets.AlertFinishDialog;

import java.util.Timer;

class AlertFinishShower implements Runnable {
    final TextChatDialogFragment owner;

    AlertFinishShower(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.loadingDialog == null) {
            owner.loadingDialog = new AlertFinishDialog();
        }
        // The dialog is non-null by now, so the whole test reduces to "not yet added"; an added
        // dialog gets no second transaction and no second timer.
        if (owner.loadingDialog == null || ((!owner.loadingDialog.isAdded() || !owner.loadingDialog.isVisible()) && (owner.loadingDialog == null || !owner.loadingDialog.isAdded()))) {
            FragmentTransaction transaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(owner.loadingDialog, "AlertFinish");
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, but then the add can be lost if that state is restored.
            transaction.commitAllowingStateLoss();
            owner.timer = new Timer();
            owner.timer.scheduleAtFixedRate(owner.timerTask = new AlertDotsTask(this), 0L, 167L);
        }
    }
}
