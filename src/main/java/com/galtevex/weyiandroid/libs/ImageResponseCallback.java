/*
 * Applies the server's reply for one image to its text block. A 200 reply parsed to a JSON object
 * with a TextImageId copies ImageObject into every record with that id in the client and provider
 * image lists, marks them downloaded and needing update, and tells the listener the block was
 * updated. A zero code goes to the listener as text, other codes are ignored, and transport errors
 * are only logged.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

class ImageResponseCallback implements ResponseListener {

	final ImageRequestTask task;
	ImageResponseCallback(ImageRequestTask rt)
	{
	  this.task = rt;
	}
	@Override
	public void onResponse(int responseCode, String message) {

		switch (responseCode) {
		case 200:
			JsonBuilder builder = new JsonBuilder(task.manager.context);
			Object parsed = builder.parseJson(message);
			// Non-object or unparsable replies stop here without telling the listener.
			if(!(parsed instanceof JSONObject))
				break;
			JSONObject response = (JSONObject)parsed;
	
			if(!response.isNull("TextImageId"))
			{
				try {
				   for(ImageRef ir:(ArrayList<ImageRef>) task.block.clientImages)
				   {
				     if(ir.imageId==response.getInt("TextImageId"))
				     {
				       ir.imageObject = response.getJSONObject("ImageObject");
				       ir.finishDownload = true;
				       ir.needUpdate = true;
				     }
				   }
				   for(ImageRef ir:(ArrayList<ImageRef>) task.block.providerImages)
				   {
				     if(ir.imageId==response.getInt("TextImageId"))
				     {
				       ir.imageObject = response.getJSONObject("ImageObject");
				       ir.finishDownload = true;
				       ir.needUpdate = true;
				     }
				   }
				   if(task.manager.listener!=null)
					   task.manager.listener.onBlockUpdated(task.block);
				}
				catch(JSONException jex)
				{
				  // A missing ImageObject throws here; records already filled keep their data, and
				  // onBlockUpdated is skipped.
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
			FileLogger.getInstance().log("getImage onError: " + errorMessage, 'e', "Nova-NovaMTManager..", true);
	}
	
}
