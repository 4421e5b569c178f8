/*
 * Confirmation callback that closes the chat fragment held by ChatCallbackHandler2, whether the
 * user confirms or cancels.
 */
package com.galtevex.weyiandroid;

class PrimaryRefreshCallback implements ConfirmCallback {
    final ChatCallbackHandler2 handler;

    PrimaryRefreshCallback(ChatCallbackHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm() {
        handler.fragment.closeChat();
    }

    @Override
    public void onCancel() {
        handler.fragment.closeChat();
    }
}
