/*
 * Posted by SessionInitHandler 2000 ms after it restores an unfinished non-DPT block from storage;
 * fetches that block's data by id.
 */
package com.galtevex.weyiandroid.libs;

class FetchBlockTask implements Runnable {

    final SessionInitHandler owner;
    final int blockId;

    FetchBlockTask(SessionInitHandler owner, int blockId) {
        this.owner = owner;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        owner.session.fetchBlockData(blockId);
    }
}
