/*
 * Turns the Client/Language reply into LanguageEntry objects in the manager's clientLanguages list
 * and tells the screens by local broadcast. A null body opens a connection-failed dialog, and an
 * invalid-token reply goes to handleInvalidToken; neither path broadcasts. A single JSON object
 * adds one entry and sends "clientLanguage" with no extras. An array adds each usable element and
 * then sends one broadcast that carries the whole list.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.model.LanguageEntry;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LanguageListCallback implements ResponseListener {
	final ClientProfileManager owner;
	
	LanguageListCallback(ClientProfileManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResponse(int responseCode, String response) {
		owner.logRequest(responseCode, response, "Client/Language", HttpMethod.GET);

		// A null body stands for a failed connection: the user sees the connection-failed dialog
		// and the list stays as fetchClientLanguages left it.
		if (response == null) {
			if (owner.verbose) {
				FileLogger
						.getInstance()
						.log("Recieved NULL response, check internet and/or server connections...",
								'i', "Weyi-WeyiProfile....", false);
			}

			Intent clientIntent = new Intent(owner.context,
					AlertDialogActivity.class);
			clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			clientIntent.putExtra("1001",
					owner.activity.getResources().getString(
							R.string.error_msg_connection_failed));
			clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.activity.startActivity(clientIntent);
			return;
		}

		if (owner.handleInvalidToken(responseCode, response)) {
			return;
		}

		JsonBuilder jb = new JsonBuilder(owner.context);
		Object parse = jb.parseJson(response);

		if (jb.isObject()) {
			JSONObject obj = (JSONObject) parse;
			try {

				// An object without LanguageName is skipped silently and no broadcast is sent.
				if (!obj.isNull("LanguageName")) {
					if (owner.verbose) {
						FileLogger.getInstance().log(
								"Received Language: "
										+ obj.getString("LanguageName"), 'i',
								"Weyi-WeyiProfile....", false);
					}

					// getInt and getString throw JSONException if a field is missing; in the
					// single-object case the catch below only logs it.
					LanguageEntry newLanguage = new LanguageEntry(
							obj.getInt("LanguageId"),
							obj.getString("LanguageName"),
							obj.getInt("ProficiencyCodeId"),
							obj.getString("Proficiency"));

					owner.clientLanguages.add(newLanguage);

					// Single language broadcast
					Intent i = new Intent("clientLanguage");
					LocalBroadcastManager.getInstance(owner.context)
							.sendBroadcast(i);
				}
			}

			catch (JSONException e) {
				owner.logError(e, null, false, false);
			}

		} else if (jb.isArray()) {
			JSONArray array = (JSONArray) parse;

			for (int i = 0; i < array.length(); i++) {

				try {
					JSONObject obj = array.getJSONObject(i);
					// Elements with a null LanguageName are left out of the list.
					if (!obj.isNull("LanguageName")) {
						if (owner.verbose) {
							FileLogger.getInstance().log(
									"Received Language: "
											+ obj.getString("LanguageName"),
									'i', "Weyi-WeyiProfile....", false);
						}

						LanguageEntry newLanguage = new LanguageEntry(
								obj.getInt("LanguageId"),
								obj.getString("LanguageName"),
								obj.getInt("ProficiencyCodeId"),
								obj.getString("Proficiency"));

						owner.clientLanguages.add(newLanguage);

					}
				} catch (JSONException e) {
					// A bad element skips only that element; the loop goes on and the broadcast is
					// still sent.
					e.printStackTrace();
				}

			}
			// Multiple add broadcast
			Intent i = new Intent("com.galtevex.weyiandroid.customer.retrieveLanguageList");
			// Receivers read the list from this extra.
			i.putExtra("com.galtevex.weyiandroid.customer.retrievedLanguageList", owner.clientLanguages);
			LocalBroadcastManager.getInstance(owner.context).sendBroadcast(i);
		}

	}

	@Override
	public void onResponseCode(int responseCode) {
		// Any real HTTP status, 100 or higher, hides the progress bar whether or not the request
		// succeeded.
		if (responseCode >= 100) {
			owner.hideProgress();
		}
	}

	@Override
	public void onError(String errorMessage) {
		FileLogger.getInstance().log(
				"getClientLanguage failed: " + errorMessage, 'e',
				"Weyi-WeyiProfile....", true);
	}
}
