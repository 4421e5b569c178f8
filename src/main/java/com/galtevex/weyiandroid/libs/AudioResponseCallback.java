/*
 * Applies the server's reply for one audio item to its text block. A 200 reply that parses to a
 * JSON object either schedules a repeat request after two seconds when the audio is marked not
 * ready, or copies the audio object into every matching record of the block's client and provider
 * audio lists and tells the session listener the block was updated. A zero code is reported to the
 * listener as text, other codes are ignored, and transport errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class AudioResponseCallback implements ResponseListener {

	final AudioRequestTask task;
	AudioResponseCallback(AudioRequestTask rt)
	{
	  this.task = rt;
	}
	@Override
	public void onResponse(int responseCode, String message) {

		switch (responseCode) {
		case 200:
			JsonBuilder builder = new JsonBuilder(task.manager.context);
			Object parsed = builder.parseJson(message);
			// Arrays, unparsable text and a null body all end here with no notice to the listener.
			if(!(parsed instanceof JSONObject))
				break;
			JSONObject response = (JSONObject)parsed;
			if(!response.isNull("Killed"))
			{
				
			}
			if(!response.isNull("NotReady"))
			{
				try {
					if(response.getBoolean("NotReady"))
					{
						// audio not ready yet, request it again later
						Handler h = new Handler();
						h.postDelayed(new AudioRetryRunnable(this), 2000L);
						return;
					}
				} catch (JSONException jex) {
					task.manager.logError(jex, null, false, false);
				}
			}
			if(!response.isNull("TextAudioId"))
			{
				try {
				   for(CallRecord cr:(ArrayList<CallRecord>) task.block.clientAudio)
				   {
				     if(cr.providerId==response.getInt("TextAudioId"))
				     {
				       cr.payload = response.getJSONObject("AudioObject");
				       cr.isSuccessful = true;
				       cr.isFinal = true;
				     }
				   }
				   for(CallRecord cr:(ArrayList<CallRecord>) task.block.providerAudio)
				   {
				     if(cr.providerId==response.getInt("TextAudioId"))
				     {
				       cr.payload = response.getJSONObject("AudioObject");
				       cr.isSuccessful = true;
				       cr.isFinal = true;
				     }
				   }
				   if(task.manager.listener!=null)
					   task.manager.listener.onBlockUpdated(task.block);
				}
				catch(JSONException jex)
				{
				  task.manager.logError(jex, null, false, false);
				}
			}
			break;
		case 0:
			if(task.manager.listener!=null)
				task.manager.listener.onTextAdded("Result response is a Zero.");
			break;
		}

	}

	@Override
	public void onResponseCode(int responseCode) {

	}

	@Override
	public void onError(String errorMessage) {
			FileLogger.getInstance().log("getAudio onError: " + errorMessage, 'e', "Nova-NovaMTManager..", true);
	}
	
}
