/*
 * Posted after a NotReady reply; re-runs downloadAudio with the AudioFetchTask's block and
 * blockId.
 */
package com.galtevex.weyiandroid.libs;

class AudioNotReadyRetryTask implements Runnable {

    final AudioFetchCallback owner;

    AudioNotReadyRetryTask(AudioFetchCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.context.owner.downloadAudio(owner.context.block, owner.context.blockId);
    }
}
