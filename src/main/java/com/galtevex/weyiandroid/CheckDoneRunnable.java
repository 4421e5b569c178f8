/*
 * Marks the owner as translating and swaps the pending-request button for the finished button.
 * When the text block's evaluation is not "Y", it first asks the chat session for the evaluation
 * question of that block.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CheckDoneRunnable implements Runnable {
    final TextChatDialogFragment owner;

    CheckDoneRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.isTranslating = true;
        // equalsIgnoreCase means "y" also matches. Only this branch enables the finished button;
        // the other path leaves its enabled state unchanged.
        if (owner.chatSession.textBlock.evaluation.equalsIgnoreCase("Y")) {
            owner.pendingRequestButton.setEnabled(false);
            owner.pendingRequestButton.setVisibility(View.GONE);
            owner.pendingRequestFinishedButton.setVisibility(View.VISIBLE);
            owner.pendingRequestFinishedButton.setEnabled(true);
            return;
        }
        owner.chatSession.fetchEvalQuestion(owner.chatSession.textBlock.blockId);
        owner.pendingRequestButton.setEnabled(false);
        owner.pendingRequestButton.setVisibility(View.GONE);
        owner.pendingRequestFinishedButton.setVisibility(View.VISIBLE);
    }
}
