/*
 * Sends a GET for a text block's image to baseUrl plus "Client/Text/Image/", blockId and
 * "?Thumb=N"; for example, blockId 42 gives "Client/Text/Image/42?Thumb=N". The reply goes to a
 * TextImageCallback keyed by block.textId, not by blockId.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.requests.HttpMethod;

class TextImageTask implements Runnable{

	final TextSession session;
	final int blockId;
	final MediaSendBatch block;

	TextImageTask(TextSession session, MediaSendBatch block, int blockId){
		this.session = session;
		this.block = block;
		this.blockId = blockId;
	}

	@Override
	public void run() {

		int tid = this.block.textId;

		String strTextImageURL = this.session.baseUrl + "Client/Text/Image/" + String.valueOf(this.blockId) + "?Thumb=N";
		ApiRequestTask task = new ApiRequestTask(this.session.context, this.session.activity, new TextImageCallback(this, tid), HttpMethod.GET, strTextImageURL, true);
		task.execute();
	}
}
