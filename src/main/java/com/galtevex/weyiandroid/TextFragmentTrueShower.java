/*
 * Counterpart of TextFragmentFalseShower that opens a SelectLanguageFragment with isSource true,
 * linked to the owner, its chat session and the application context.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

class TextFragmentTrueShower implements Runnable {
    final TextChatDialogFragment owner;

    TextFragmentTrueShower(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only a visible controller stops this; a hidden or missing one is replaced and the field
        // overwritten.
        if (owner.chatController == null || !owner.chatController.isVisible()) {
            owner.chatController = new SelectLanguageFragment();
            owner.chatController.isSource = true;
            owner.chatController.loader = owner.chatSession;
            owner.chatController.textFragment = owner;
            owner.chatController.context = owner.getActivity().getApplicationContext();
            FragmentTransaction transaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // A newly created fragment is not yet added, so this check always passes and the add
            // commits with state loss allowed; the chat panel uses the same tag, Text.
            if (!owner.chatController.isAdded()) {
                transaction.add(owner.chatController, "Text");
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
