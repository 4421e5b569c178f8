package com.galtevex.weyiandroid.libs;

//Fetches a block whose DPT status is still in progress
class InactiveBlockTask implements Runnable {

    private final SessionInitListener handler;
    private final int blockId;

    /**
     * Keeps the listener only to reach its manager when the delayed post fires.
     */
    InactiveBlockTask(SessionInitListener handler, int blockId) {
        this.handler = handler;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        handler.manager.fetchBlockData(blockId);
    }

}
