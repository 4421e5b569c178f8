/*
 * Posted by RecvdInfoHandler 1000 ms after a reply leaves a block unfinished; fetches that block's
 * data again, which continues the poll.
 */
package com.galtevex.weyiandroid.libs;

class RecvdBlockTask implements Runnable {

    final RecvdInfoHandler owner;
    final TextBlock3 block;

    RecvdBlockTask(RecvdInfoHandler owner, TextBlock3 block) {
        this.owner = owner;
        this.block = block;
    }

    @Override
    public void run() {
        owner.session.fetchBlockData(block.textBlockId);
    }
}
