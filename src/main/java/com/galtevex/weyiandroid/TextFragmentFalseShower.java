/*
 * Opens a SelectLanguageFragment with isSource false and adds it under the tag Text, unless the
 * current one is visible. It passes the owner's chat session as loader, the owner itself, and the
 * application context. TextFragmentTrueShower does the same with isSource true.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

class TextFragmentFalseShower implements Runnable {
    final TextChatDialogFragment owner;

    TextFragmentFalseShower(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.chatController == null || !owner.chatController.isVisible()) {
            owner.chatController = new SelectLanguageFragment();
            owner.chatController.isSource = false;
            owner.chatController.loader = owner.chatSession;
            owner.chatController.textFragment = owner;
            owner.chatController.context = owner.getActivity().getApplicationContext();
            FragmentTransaction transaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment was just created, so isAdded is false here and the add always commits.
            // A controller that exists but is hidden is replaced by a new one.
            if (!owner.chatController.isAdded()) {
                transaction.add(owner.chatController, "Text");
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
