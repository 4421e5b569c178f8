/*
 * Repeats the audio fetch for the same block and item after a not-ready reply, reaching the
 * session through the callback's task.
 */
package com.galtevex.weyiandroid.libs;

class AudioRetryRunnable implements Runnable {
    final AudioResponseCallback callback;
    AudioRetryRunnable(AudioResponseCallback rc)
    {
    	callback = rc;
    }
	@Override
	public void run() {
		callback.task.manager.fetchAudio(callback.task.block, callback.task.itemId);
	}

}
