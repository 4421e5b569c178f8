/*
 * Posted 3000 ms after a non-200 reply; re-polls through fetchBlockData with the block id read at
 * run time.
 */
package com.galtevex.weyiandroid.libs;

class TextSendRetryTask implements Runnable {

    final TextSendCallback owner;

    TextSendRetryTask(TextSendCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.manager.fetchBlockData(owner.block.textBlockId);
    }
}
