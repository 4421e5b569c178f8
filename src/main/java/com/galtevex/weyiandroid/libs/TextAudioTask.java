/*
 * Sends a GET for a text block's audio to baseUrl plus "Client/Text/Audio/" plus blockId; for
 * example, blockId 42 gives baseUrl + "Client/Text/Audio/42". The reply goes to a
 * TextAudioCallback keyed by block.textId, not by blockId.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.requests.HttpMethod;

class TextAudioTask implements Runnable{

	final TextSession session;
	final int blockId;
	final MediaSendBatch block;

	TextAudioTask(TextSession session, MediaSendBatch block, int blockId){
		this.session = session;
		this.block = block;
		this.blockId = blockId;
	}

	@Override
	public void run() {

		int tid = this.block.textId;

		String strTextAudioURL = this.session.baseUrl + "Client/Text/Audio/" + String.valueOf(this.blockId);
		ApiRequestTask task = new ApiRequestTask(this.session.context, this.session.activity, new TextAudioCallback(this, tid), HttpMethod.GET, strTextAudioURL, true);
		task.execute();

	}
}
