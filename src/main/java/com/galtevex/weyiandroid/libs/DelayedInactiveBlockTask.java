package com.galtevex.weyiandroid.libs;

//Fetches a block whose DPT status is still in progress
class DelayedInactiveBlockTask implements Runnable {

    /**
     * Only the listener's manager is used, to refetch the block when the post fires.
     */
    private final ExistingBlocksInitListener handler;

    private final int blockId;

    DelayedInactiveBlockTask(ExistingBlocksInitListener handler, int blockId) {
        this.handler = handler;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        handler.manager.fetchBlockData(blockId);
    }

}
