/*
 * Handles the profile image reply: a Base64 ImageData value is decoded and saved as the thumbnail
 * of the stored customer through CustomerPrefs. A null body opens a connection-failed dialog, and
 * an invalid-token reply goes to handleInvalidToken. A Description is only logged, and only in
 * verbose mode. The clientProfileImage broadcast is sent on every path, so receivers should reload
 * the stored customer rather than expect new data.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileImageCallback implements ResponseListener {
	final ClientProfileManager owner;
	/**
	 * The full endpoint, including the Thumb query, is kept so that logRequest records which image
	 * size was asked for.
	 */
	final String endpoint;
	
	ProfileImageCallback(ClientProfileManager owner, String endpoint) {
		this.owner = owner;
		this.endpoint = endpoint;
	}
	
	@Override
	public void onResponse(int responseCode, String response) {
		owner.logRequest(responseCode, response, endpoint, HttpMethod.GET);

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
			final Object parsed = new JsonBuilder(owner.context)
					.parseJson(response);
			// A reply that does not parse to a JSON object is treated as an empty object, so
			// neither branch below runs and only the broadcast is sent.
			final JSONObject obj = parsed instanceof JSONObject
					? (JSONObject) parsed : new JSONObject();

			if (!obj.isNull("ImageData")) {

				// If loadCustomer throws, nothing is saved.
				SessionInfo sessionInfo = null;
				CustomerPrefs lp = new CustomerPrefs(owner.context);

				try {
					sessionInfo = lp.loadCustomer();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Without a loaded customer there is nothing to attach the image to, so the
					// decoded data is not saved.
					if (sessionInfo != null) {
						// The decoded image replaces the stored thumbnail, and saveCustomer writes
						// the updated customer back.
						sessionInfo.setThumbnail(new ImageUtils(owner.context)
								.decodeBase64(obj.getString("ImageData")));
						// Call to save the images
						lp.saveCustomer(sessionInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (!obj.isNull("Description") && owner.verbose) {
				try {
					FileLogger.getInstance().log(
							"No ImageData found: " + obj.getString("Description"),
							'i', "Weyi-WeyiProfile....", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Sent after every reply so that listeners can reload the stored customer.
		Intent i = new Intent("com.galtevex.weyiandroid.customer.clientProfileImage");
		LocalBroadcastManager.getInstance(owner.context).sendBroadcast(i);
	}

	@Override
	public void onResponseCode(int responseCode) {
		// Any HTTP status of 100 or more hides the progress bar shown by fetchProfileImage.
		if (responseCode >= 100) {
			owner.hideProgress();
		}
	}

	@Override
	public void onError(String errorMessage) {
		FileLogger.getInstance().log(
				"getClientProfileImageBase64 failed: " + errorMessage, 'e',
				"Weyi-WeyiProfile....", true);
	}
}
