/*
 * Sets the loading dialog's message to the configured process text followed by count + 1 dots, so
 * counts 0 to 3 give one to four dots.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ProcessDotsRunnable implements Runnable {
    final TextChatDialogFragment owner;
    final int count;

    ProcessDotsRunnable(TextChatDialogFragment owner, int i) {
        this.owner = owner;
        this.count = i;
    }

    @Override
    public void run() {
        // Any other count, such as 4 or a negative value, matches no branch and leaves the message
        // as it was.
        if (this.count == 0) {
            // The text is looked up through UiConfigHandler on every run, and loadingDialog and
            // its messageText must already exist, or this line throws.
            owner.loadingDialog.messageText.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.process)) + ".");
        } else if (this.count == 1) {
            owner.loadingDialog.messageText.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.process)) + "..");
        } else if (this.count == 2) {
            owner.loadingDialog.messageText.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.process)) + "...");
        } else if (this.count == 3) {
            owner.loadingDialog.messageText.setText(UiConfigHandler.getInstance().getValueOrDefault(owner.getResources().getString(R.string.process)) + "....");
        }
    }
}
