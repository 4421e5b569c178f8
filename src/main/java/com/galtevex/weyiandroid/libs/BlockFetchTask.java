/*
 * Posted by SessionInitHandler 2000 ms after it builds an unfinished non-DPT block from the
 * server; fetches that block's data by its id.
 */
package com.galtevex.weyiandroid.libs;

class BlockFetchTask implements Runnable {

    final SessionInitHandler owner;
    final TextBlock3 block;

    BlockFetchTask(SessionInitHandler owner, TextBlock3 block) {
        this.owner = owner;
        this.block = block;
    }

    @Override
    public void run() {
        owner.session.fetchBlockData(block.textBlockId);
    }
}
