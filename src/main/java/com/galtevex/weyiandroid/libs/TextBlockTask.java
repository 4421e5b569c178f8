/*
 * Posted by SessionInitHandler 1000 ms after it restores an unfinished DPT block from storage;
 * asks the provider for that block again.
 */
package com.galtevex.weyiandroid.libs;

class TextBlockTask implements Runnable {

    final SessionInitHandler owner;
    final int blockId;

    TextBlockTask(SessionInitHandler owner, int blockId) {
        this.owner = owner;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        owner.session.requestBlockFromProvider(blockId);
    }
}
