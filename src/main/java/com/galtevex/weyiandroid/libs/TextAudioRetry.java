/*
 * Repeats the audio fetch for the same block and blockId through session.fetchAudio, as scheduled
 * by TextAudioCallback after a non-200 reply.
 */
package com.galtevex.weyiandroid.libs;

class TextAudioRetry implements Runnable{

	final TextAudioCallback callback;

	TextAudioRetry(TextAudioCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.fetcher.session.fetchAudio(this.callback.fetcher.block, this.callback.fetcher.blockId);
	}

}
