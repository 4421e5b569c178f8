/*
 * Runnable that, when run, asks the session to fetch data for the block id captured at
 * construction.
 */
package com.galtevex.weyiandroid.libs;

class BlockEditRetryTask implements Runnable {

    final MtSessionManager session;
    final int blockId;

    BlockEditRetryTask(MtSessionManager session, int blockId) {
        this.session = session;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        session.fetchBlockData(blockId);
    }
}
