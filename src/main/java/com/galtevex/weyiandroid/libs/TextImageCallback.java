/*
 * Handles the reply to TextImageTask's request. On status 200 it calls storeImage with blockId
 * (which holds the block's textId), the returned TextImageId and the ImageObject. A body without
 * TextImageId is ignored. Any other status schedules TextImageRetry three seconds later, and
 * transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

class TextImageCallback implements ResponseListener{

	final TextImageTask fetcher;
	final int blockId;

	TextImageCallback(TextImageTask fetcher, int blockId){
		this.fetcher = fetcher;
		this.blockId = blockId;
	}

	@Override
	public void onResponse(int status, String response) {
		if (status == 200) {
			JsonBuilder parser = new JsonBuilder(fetcher.session.context);
			Object parsed = parser.parseJson(response);
			JSONObject jObj = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
			if (!jObj.isNull("TextImageId")){
				try {
					int mid = jObj.getInt("TextImageId");
					fetcher.session.storeImage(blockId, mid, jObj.getJSONObject("ImageObject"));
				} catch (JSONException e) {
					fetcher.session.logError(e, null, false, false);
				}
			}
		} else {
			// new Handler() uses the calling thread's Looper, so this callback must run on a
			// thread that has one.
			new Handler().postDelayed(new TextImageRetry(this), 3000);
		}
	}

	@Override
	public void onResponseCode(int status) {}

	@Override
	public void onError(String message) {
		FileLogger.getInstance().log("getImage onError: " + message, 'e', "Weyi-TextSession....", true);
	}

}
