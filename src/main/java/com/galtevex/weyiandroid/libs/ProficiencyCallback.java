/*
 * Handles the CodeList/LanguageProficiency reply by storing the raw array in the manager's
 * proficiencies field and appending one MediaInfo per element to proficiencyCodes. A null body
 * opens a connection-failed dialog, and an invalid-token reply goes to handleInvalidToken. A JSON
 * object with Description has that text shown in a dialog. The clientSelectProficiency broadcast
 * is sent on every path, so receivers must handle empty lists.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.model.MediaInfo;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProficiencyCallback implements ResponseListener {
	final ClientProfileManager owner;
	
	ProficiencyCallback(ClientProfileManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResponse(int responseCode, String response) {
		owner.logRequest(responseCode, response, "CodeList/LanguageProficiency", HttpMethod.GET);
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
				// Replaces the empty array that fetchProficiencies set, so readers of
				// getProficiencies see the server's elements after this point.
				owner.proficiencies = (JSONArray) parse;
				for (int i = 0; i < owner.proficiencies.length(); i++) {
					try {
						JSONObject proficiency = (JSONObject) owner.proficiencies
								.getJSONObject(i);
						// Missing fields fall back to defaults: CodeId and SystemLanguageId to -1,
						// CodeShort to "", CodeLong and SortOrder to null, and Available to false.
						MediaInfo mediaInfo = new MediaInfo(
								proficiency.optInt("CodeId",
										-1), proficiency
										.optString(
												"CodeShort", ""),
								proficiency.optString(
										"CodeLong",
										null), proficiency
										.optString(
												"SortOrder",
												null),
								proficiency.optInt(
										"SystemLanguageId", -1),
								proficiency
										.optBoolean("Available"));

						// Entries are appended to the list that fetchProficiencies reset, so the
						// list order follows the array order.
						owner.proficiencyCodes.add(mediaInfo);
					} catch (JSONException e) {
						// An element that is not a JSON object is logged and skipped; later
						// elements are still processed.
						owner.logError(e, null, false, false);
					}
				}
			} else if (jb.isObject()) { // Failure
				JSONObject obj = (JSONObject) parse;

				// An object reply without Description leaves both proficiency fields as
				// fetchProficiencies reset them.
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
		Intent i = new Intent("com.galtevex.weyiandroid.customer.clientSelectProficiency");
		LocalBroadcastManager.getInstance(owner.context).sendBroadcast(i);
	}

	@Override
	public void onResponseCode(int responseCode) {
		if (responseCode >= 100) {
			owner.hideProgress();
		}
	}

	@Override
	public void onError(String errorMessage) {
		FileLogger.getInstance().log(
				"getClientProficiencyToSelect failed: " + errorMessage, 'e',
				"Weyi-WeyiProfile....", true);
	}
}
