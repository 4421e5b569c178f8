/*
 * Runnable that, when run, has the owning MtManager fetch data for the block id fixed at
 * construction.
 */
package com.galtevex.weyiandroid.libs;

class RetryCallTask implements Runnable {

    private final MtManager owner;
    private final int blockId;

    RetryCallTask(MtManager owner, int blockId) {
        this.owner = owner;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        owner.fetchBlockData(blockId);
    }

}
