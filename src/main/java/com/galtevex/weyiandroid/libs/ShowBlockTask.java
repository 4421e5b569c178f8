/*
 * Runnable that SessionInitListener posts for an unfinished cached DPT block; when run, it
 * refetches that block's data.
 */
package com.galtevex.weyiandroid.libs;

class ShowBlockTask implements Runnable {

    private final SessionInitListener handler;
    private final int blockId;

    ShowBlockTask(SessionInitListener handler, int blockId) {
        this.handler = handler;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        handler.manager.fetchBlockData(blockId);
    }

}
