/*
 * Runnable that, when run, tells the owner's listener that the text blocks are loaded, if a
 * listener is set.
 */
package com.galtevex.weyiandroid.libs;

class NotifyReadyRunnable implements Runnable {
    
    private final MtManager owner;

    NotifyReadyRunnable(MtManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.listener != null) {
            owner.listener.onTextBlocksLoaded();
        }
    }
    
}
