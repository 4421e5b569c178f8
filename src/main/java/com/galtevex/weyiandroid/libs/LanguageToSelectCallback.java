/*
 * Handles the Client/LanguageToSelect reply by replacing the manager's systemLanguages array and
 * building languageToSelectNames from it. A null body opens a connection-failed dialog, and an
 * invalid-token reply is left to handleInvalidToken. A JSON object with Description shows that
 * text in a dialog. The clientSelectLanguage broadcast is sent on every path, so receivers must
 * allow languageToSelectNames to still be null.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LanguageToSelectCallback implements ResponseListener {
	final ClientProfileManager owner;
	
	LanguageToSelectCallback(ClientProfileManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResponse(int responseCode, String response) {
		owner.logRequest(responseCode, response, "Client/LanguageToSelect", HttpMethod.GET);
		if (response == null) {
			if (owner.verbose) {
				FileLogger
						.getInstance()
						.log("Recieved NULL response, check internet and/or server connections...",
								'i', "Weyi-WeyiProfile....", false);
			}

			Intent clientIntent = new Intent(owner.context,
					AlertDialogActivity.class);
			clientIntent.putExtra("1001",
					owner.activity.getResources().getString(
							R.string.error_msg_connection_failed));
			clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.context.startActivity(clientIntent);
		} else if (!owner.handleInvalidToken(responseCode, response)) {
			JsonBuilder jb = new JsonBuilder(owner.context);
			final Object parse = jb.parseJson(response);

			if (jb.isArray()) { // Success
				// This overwrites the shared array that fetchSystemLanguages also uses.
				owner.systemLanguages = (JSONArray) parse;
				// The names array has one slot per element. optString leaves null in a slot whose
				// element has no LanguageName, and a slot whose element is not an object also
				// stays null after the logged exception.
				owner.languageToSelectNames = new String[owner.systemLanguages.length()];

				for (int i = 0; i < owner.languageToSelectNames.length; i++) {
					try {
						owner.languageToSelectNames[i] = owner.systemLanguages
								.getJSONObject(i)
								.optString("LanguageName", null);
					} catch (JSONException e) {
						owner.logError(e, null, false, false);
					}
				}
			} else if (jb.isObject()) { // Failure
				JSONObject obj = (JSONObject) parse;

				// Only an object reply that carries Description is shown to the user; other object
				// replies are dropped without notice.
				if (!obj.isNull("Description")) {
					if (owner.verbose) {
						FileLogger.getInstance().log(
								"No RegistrationStatusCodeId found...", 'i',
								"Weyi-WeyiProfile....", false);
					}
					try {
						Intent clientIntent = new Intent(owner.context,
								AlertDialogActivity.class);
						clientIntent.putExtra("1001",
								obj.get("Description").toString());
						clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						owner.context.startActivity(clientIntent);
					} catch (JSONException e) {
						owner.logError(e, null, false, false);
					}
				}
			} else if (jb.isParsed()) {

			}
		}
		// Broadcast signal
		Intent i = new Intent("com.galtevex.weyiandroid.customer.clientSelectLanguage");
		LocalBroadcastManager.getInstance(owner.context).sendBroadcast(i);
	}

	@Override
	public void onResponseCode(int responseCode) {
		// Any HTTP status of 100 or more ends the progress display.
		if (responseCode >= 100) {
			owner.hideProgress();
		}
	}

	@Override
	public void onError(String errorMessage) {
		FileLogger.getInstance().log(
				"getClientLanguageToSelect failed: " + errorMessage, 'e',
				"Weyi-WeyiProfile....", true);
	}
}
