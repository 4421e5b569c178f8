/*
 * Posted by SessionInitHandler 1000 ms after it finds a block with DPTStatus I; asks the provider
 * for that block again.
 */
package com.galtevex.weyiandroid.libs;

class DptBlockTask implements Runnable {

    final SessionInitHandler owner;
    final int blockId;

    DptBlockTask(SessionInitHandler owner, int blockId) {
        this.owner = owner;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        owner.session.requestBlockFromProvider(blockId);
    }
}
