/*
 * Posted 3000 ms after a Done false reply; re-polls through fetchBlockData with the block id read
 * at run time.
 */
package com.galtevex.weyiandroid.libs;

class TextSendPollTask implements Runnable {

    final TextSendCallback owner;

    TextSendPollTask(TextSendCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.manager.fetchBlockData(owner.block.textBlockId);
    }
}
