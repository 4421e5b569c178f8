/*
 * Repeats the image fetch for the same block and blockId through session.fetchImage, as scheduled
 * by TextImageCallback after a non-200 reply.
 */
package com.galtevex.weyiandroid.libs;

class TextImageRetry implements Runnable{

	final TextImageCallback callback;

	TextImageRetry(TextImageCallback callback){
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.fetcher.session.fetchImage(this.callback.fetcher.block, this.callback.fetcher.blockId);
	}

}
