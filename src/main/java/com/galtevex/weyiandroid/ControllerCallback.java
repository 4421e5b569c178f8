/*
 * Confirmation callback: confirm calls the fragment's onRequestAccepted and cancel calls
 * showWaiting.
 */
package com.galtevex.weyiandroid;

class ControllerCallback implements ConfirmCallback {
    final TextChatDialogFragment owner;

    ControllerCallback(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.onRequestAccepted();
    }

    @Override
    public void onCancel() {
        owner.showWaiting();
    }
}
