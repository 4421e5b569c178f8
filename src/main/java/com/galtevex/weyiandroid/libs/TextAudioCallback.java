/*
 * Handles the reply to TextAudioTask's request. On status 200 it calls storeAudio with blockId
 * (which holds the block's textId), the returned TextAudioId and the AudioObject. A body without
 * TextAudioId is ignored. Any other status schedules TextAudioRetry three seconds later, and
 * transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class TextAudioCallback implements ResponseListener{

	final TextAudioTask fetcher;
	final int blockId;

	TextAudioCallback(TextAudioTask fetcher, int blockId){
		this.fetcher = fetcher;
		this.blockId = blockId;
	}

	@Override
	public void onResponse(int status, String response) {
		if (status == 200) {
			JsonBuilder parser = new JsonBuilder(fetcher.session.context);
			Object parsed = parser.parseJson(response);
			JSONObject jObj = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
			if (!jObj.isNull("TextAudioId")){
				try {
					int mid = jObj.getInt("TextAudioId");
					fetcher.session.storeAudio(blockId, mid, jObj.getJSONObject("AudioObject"));
				} catch (JSONException e) {
					fetcher.session.logError(e, null, false, false);
				}
			}
		} else {
			// new Handler() uses the calling thread's Looper, so this callback must run on a
			// thread that has one.
			new Handler().postDelayed(new TextAudioRetry(this), 3000);
		}
	}

	@Override
	public void onResponseCode(int status) {}

	@Override
	public void onError(String message) {
		FileLogger.getInstance().log("getAudio onError: " + message, 'e', "Weyi-TextSession....", true);
	}

}
