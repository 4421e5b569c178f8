/*
 * Runnable that, when run, asks the owning MtManager to fetch data for the block id given at
 * construction.
 */
package com.galtevex.weyiandroid.libs;

class DeferredCallTask implements Runnable {

    private final MtManager owner;
    private final int blockId;

    DeferredCallTask(MtManager owner, int blockId) {
        this.owner = owner;
        this.blockId = blockId;
    }

    @Override
    public void run() {
        owner.fetchBlockData(blockId);
    }

}
