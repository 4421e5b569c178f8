/*
 * Keeps the screen on and makes sure the owner's DptTextListFragment is added under the tag Text.
 * A missing panel is created and given the static connection, the main activity and canRefresh
 * true, then added. An existing panel that is not visible is added only if it is not yet added,
 * and a visible panel needs no transaction.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

class ShowTextFragmentRunnable implements Runnable {
    final TextChatDialogFragment owner;

    ShowTextFragmentRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The flag is set before any check, so it stays on even when the panel is already showing,
        // until KeepScreenOffRunnable clears it.
        owner.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (owner.chatPanel == null || !owner.chatPanel.isVisible()) {
            if (owner.chatPanel != null) {
                FragmentTransaction transaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // An existing panel that is added but hidden returns here without any commit.
                if (!owner.chatPanel.isAdded()) {
                    transaction.add(owner.chatPanel, "Text");
                    transaction.commitAllowingStateLoss();
                    return;
                }
                return;
            }
            owner.chatPanel = new DptTextListFragment();
            // connection is a static field on DptTextListFragment, so this assignment applies to
            // every instance, not only this panel.
            DptTextListFragment.connection = TextChatDialogFragment.connection;
            owner.chatPanel.mainActivity = owner.mainActivity;
            owner.chatPanel.canRefresh = true;
            FragmentTransaction transaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(owner.chatPanel, "Text");
            transaction.commitAllowingStateLoss();
        }
    }
}
