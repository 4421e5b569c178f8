/*
 * Posted after a non-200 audio reply without Description; re-runs downloadAudio with the same
 * block and blockId.
 */
package com.galtevex.weyiandroid.libs;

class AudioRetryTask implements Runnable {

    final AudioFetchCallback owner;

    AudioRetryTask(AudioFetchCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.context.owner.downloadAudio(owner.context.block, owner.context.blockId);
    }
}
