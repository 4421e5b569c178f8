/*
 * Parses a JSON string by trying a JSONArray before a JSONObject, and records in flags which one
 * succeeded so the getters can report it.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;

import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
	private boolean debugLogging = false;
	/**
	 * Set on success and never reset, so an instance that parses an array and then an object
	 * reports both isArray and isObject as true.
	 */
	private boolean parsed = false;
	private boolean isObject = false;
	private boolean isArray = false;

	public JsonBuilder(Context context){
		if(AppConfig.isDebugBuild(context)) debugLogging = true;
	}

	public Object parseJson(String data){
		JSONObject jo = null; JSONArray ja = null;
		Object result;
		try {
			if(data != null && !data.isEmpty()){
				ja = new JSONArray(data);
				result = ja;
				if(debugLogging) FileLogger.getInstance().log("JSONArray length: " + ja.length(), 'd', "Weyi-JSONBuilder....", false);
				parsed = true;
				isArray = true;
				return result;
			}else{
				// Null or empty input returns a plain Object, not a JSON type, and changes no
				// flag.
				FileLogger.getInstance().log("Can not create a JSON from empty string string...", 'w', "Weyi-JSONBuilder....", true);
				return new Object();
			}
		}catch(JSONException e){
			try{
				if(debugLogging) FileLogger.getInstance().log("JSONArray not found. Building JSONObject: " + e, 'd', "Weyi-JSONBuilder....", false);
				jo = new JSONObject(data);
				result = jo;
				parsed = true;
				isObject = true;
				return result;
			}catch(JSONException e1){
				FileLogger.getInstance().log("Cannot create JSONObject: " + e1, 'e', "Weyi-JSONBuilder....", true);
			}
		}
		// Reached when both parses fail: an empty JSONObject is returned and the flags keep their
		// earlier values.
		result = new JSONObject();
		return result;
	}

	public boolean isParsed(){
		return parsed;
	}

	public boolean isObject(){
		return isObject;
	}

	public boolean isArray(){
		return isArray;
	}
}
