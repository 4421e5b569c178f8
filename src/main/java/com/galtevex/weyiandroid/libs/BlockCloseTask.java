/*
 * Runnable that, when run, asks the session to request the block with the captured id from the
 * provider again.
 */
package com.galtevex.weyiandroid.libs;

class BlockCloseTask implements Runnable {

    final MtSessionManager session;
    final int blockId;

    BlockCloseTask(MtSessionManager session, int blockId) {
        this.session = session;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        session.requestBlockFromProvider(blockId);
    }
}
