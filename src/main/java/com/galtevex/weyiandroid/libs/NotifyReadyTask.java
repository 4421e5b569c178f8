package com.galtevex.weyiandroid.libs;

/**
 * Posted after init so onTextBlocksLoaded runs outside the response handler.
 */
class NotifyReadyTask implements Runnable {

    private final SessionInitListener handler;

    NotifyReadyTask(SessionInitListener handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.manager.listener != null) {
            handler.manager.listener.onTextBlocksLoaded();
        }
    }

}
