/*
 * Opens a new ProTaskWindowFragment on the main activity whenever the stored window is missing or
 * not visible, and adds it under the tag RequestProTaskFragment. Only a visible window prevents
 * this; a window that exists but is hidden is replaced in the field by a new one.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

class RequestProTaskShower implements Runnable {
    final TextChatDialogFragment owner;

    RequestProTaskShower(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mainActivity.proTaskWindow == null || !owner.mainActivity.proTaskWindow.isVisible()) {
            owner.mainActivity.proTaskWindow = new ProTaskWindowFragment();
            FragmentTransaction transaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(owner.mainActivity.proTaskWindow, "RequestProTaskFragment");
            transaction.commitAllowingStateLoss();
        }
    }
}
