/*
 * Applies the server reply to a language switch. A 200 reply replaces the manager's From and To
 * lists and takes FromSelected and ToSelected as the current languages. It then reports
 * onSessionEnded and saves the session. A non-200 code only reports onPromptTimeout. No requested
 * language overrides the server's choice here.
 */
package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SwitchLanguageCallback implements ResponseListener
{
	final MtSessionManager manager;

	SwitchLanguageCallback(MtSessionManager manager)
	{
		this.manager = manager;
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

						// The list is cleared before refilling; a JSONException partway through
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

					// Without these keys the previous languages stay; a reply with only From and
					// To leaves both selections unchanged.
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

			// Also reached for a null body and after parse errors, so such 200 replies still end
			// with onSessionEnded and a save.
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
		// Only logged here; ApiRequestTask then delivers onResponse(0, null), which calls onPromptTimeout.
		FileLogger.getInstance().log("switchLanguage onError: " + errorMessage, 'e', "Acme-AcmeMTManager..", true);
	}
}
