/*
 * Runnable that re-polls a block by calling fetchBlockData with the id fixed at construction.
 */
package com.galtevex.weyiandroid.libs;

class TextBlockNotifier implements Runnable {

    final MtManager context;
    final int textBlockId;

    TextBlockNotifier(MtManager manager, int textBlockId) {
        context = manager;
        this.textBlockId = textBlockId;
    }

    @Override
    public void run() {
        context.fetchBlockData(this.textBlockId);
    }
}
