/*
 * Applies the server reply to a source-language change. A 200 reply refreshes the manager's From
 * and To lists and selected languages from the body. It then sets fromLanguage to the requested
 * language, reports onSessionEnded and saves the session. A non-200 code only reports
 * onPromptTimeout.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SetFromLanguageCallback implements ResponseListener
{
	final MtSessionManager manager;
	/**
	 * Requested source language; it overrides any FromSelected in the reply.
	 */
	final JSONObject language;

	SetFromLanguageCallback(MtSessionManager manager, JSONObject language)
	{
		this.manager = manager;
		this.language = language;
	}

	@Override
	public void onResponse(int responseCode, String response)
	{
		if (responseCode != 200)
		{
			if (manager.listener != null)
			{
				manager.listener.onPromptTimeout();
			}
		}
		else
		{
			if (response != null)
			{
				JSONObject root = (JSONObject)new JsonBuilder(manager.context).parseJson(response);

				try
				{
					if (!root.isNull("From"))
					{
						JSONArray from = root.getJSONArray("From");

						if (manager.fromList == null)
						{
							manager.fromList = new ArrayList<JSONObject>();
						}

						// The list is cleared before refilling, so a JSONException partway through
						// leaves only the entries read so far, e.g. two of five.
						manager.fromList.clear();

						for (int i = 0; i < from.length(); i++)
						{
							JSONObject lang = from.getJSONObject(i);
							manager.fromList.add(lang);
						}
					}

					if (!root.isNull("To"))
					{
						JSONArray to = root.getJSONArray("To");

						if (manager.toList == null)
						{
							manager.toList = new ArrayList<JSONObject>();
						}

						manager.toList.clear();

						for (int i = 0; i < to.length(); i++)
						{
							JSONObject lang = to.getJSONObject(i);
							manager.toList.add(lang);
						}
					}

					if (!root.isNull("FromSelected"))
					{
						manager.fromLanguage = root.getJSONObject("FromSelected");
					}

					if (!root.isNull("ToSelected"))
					{
						manager.toLanguage = root.getJSONObject("ToSelected");
					}
				}
				catch (JSONException e)
				{
					manager.logError(e, null, false, false);
				}
			}

			// Also reached for a null body or after a parse error, so a 200 reply in those cases
			// still sets fromLanguage to the requested one.
			manager.fromLanguage = language;

			if (manager.listener != null)
			{
				manager.listener.onSessionEnded();
			}

			manager.saveSession();
		}
	}

	@Override
	public void onResponseCode(int responseCode)
	{
	}

	@Override
	public void onError(String errorMessage)
	{
		// Only logged; no listener call is made here.
		FileLogger.getInstance().log("setfrom_language onError: " + errorMessage, 'e', "Acme-AcmeMTManager..", true);
	}
}
