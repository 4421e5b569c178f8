package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ResponseListener;

/**
 * Handles the reply to handing a machine-translation block to a human translator: the block
 * becomes a DPT block, is stored, and its result is polled from the provider.
 */
class BlockSendListener implements ResponseListener {

    final MtSessionManager session;
    final TextBlock3 block;
    final int textBlockId;

    BlockSendListener(MtSessionManager session, TextBlock3 block, int textBlockId) {
        this.session = session;
        this.block = block;
        this.textBlockId = textBlockId;
    }

    @Override
    public void onResponseCode(int responseCode) {
    }

    @Override
    public void onResponse(int responseCode, String response) {
        if (responseCode != 200) {
            onError(response);
            return;
        }
        block.isDpt = true;
        block.networkFailed = false;
        session.sessionStore.saveBlock(block.toJson());
        session.requestBlockFromProvider(textBlockId);
    }

    @Override
    public void onError(String message) {
        block.networkFailed = true;
        block.setDone(true);
        if (session.listener != null) session.listener.onBlockFailed(block, message, true);
    }
}
