/*
 * Runnable that calls the session's fetchBlockData for the block id given to its constructor when
 * run.
 */
package com.galtevex.weyiandroid.libs;

class BlockEditTask implements Runnable {

    final MtSessionManager session;
    final int blockId;

    BlockEditTask(MtSessionManager session, int blockId) {
        this.session = session;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        session.fetchBlockData(blockId);
    }
}
