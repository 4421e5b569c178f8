/*
 * Handles the reply to the SystemLanguage GET for ClientProfileManager. An array reply is kept in
 * owner.systemLanguages and reduced to a same-length array of display names in
 * owner.systemLanguageNames. An object reply with Description shows that text in an alert, and a
 * null reply shows the connection-failed alert. Whatever happened, the method ends by sending a
 * local broadcast, so receivers must check systemLanguageNames themselves; it changes only on an
 * array reply.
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

class SystemLanguageCallback implements ResponseListener {
    final ClientProfileManager owner;

    SystemLanguageCallback(ClientProfileManager clientProfileManager) {
        this.owner = clientProfileManager;
    }

    @Override
    public void onResponse(int responseCode, String responseText) {
        this.owner.logRequest(responseCode, responseText, "SystemLanguage", HttpMethod.GET);
        if (responseText == null) {
            if (this.owner.verbose) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeProfile....", false);
            }
            // Unlike the rating callbacks, the alert is started from owner.context and uses the
            // plain connection-failed string rather than a UiConfigHandler lookup.
            Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
            intent.putExtra("1001", this.owner.activity.getResources().getString(R.string.error_msg_connection_failed));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.context.startActivity(intent);
        } else {
            JsonBuilder jsonBuilder = new JsonBuilder(this.owner.context);
            Object parseJson = jsonBuilder.parseJson(responseText);
            if (jsonBuilder.isArray()) {
                this.owner.systemLanguages = (JSONArray) parseJson;
                int i2;
                // Sized from the JSON array, so index i of the names matches element i of
                // systemLanguages.
                String[] strArr = new String[this.owner.systemLanguages.length()];
                for (i2 = 0; i2 < strArr.length; i2++) {
                    try {
                        // A missing "LanguageName" leaves an empty name in that slot. A non-object
                        // element is reported and also leaves an empty name, so the names array
                        // always has the JSON array's length.
                        strArr[i2] = this.owner.systemLanguages.getJSONObject(i2).optString("LanguageName", "");
                    } catch (JSONException e) {
                        strArr[i2] = "";
                        this.owner.logError(e, null, false, false);
                    }
                }
                // Assigned only after the loop, so the previous names stay in place until the
                // whole array is built.
                this.owner.systemLanguageNames = strArr;
            } else if (jsonBuilder.isObject()) {
                JSONObject jSONObject = (JSONObject) parseJson;
                // An object without Description, or with a JSON null there, is dropped without an
                // alert, and the names stay unchanged.
                if (!jSONObject.isNull("Description")) {
                    if (this.owner.verbose) {
                        FileLogger.getInstance().log("No RegistrationStatusCodeId found...", 'i', "Acme-AcmeProfile....", false);
                    }
                    try {
                        Intent intent2 = new Intent(this.owner.context, AlertDialogActivity.class);
                        // toString shows a non-string Description in its JSON text form.
                        intent2.putExtra("1001", jSONObject.get("Description").toString());
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.owner.context.startActivity(intent2);
                    } catch (JSONException e2) {
                        this.owner.logError(e2, null, false, false);
                    }
                }
            } else if (jsonBuilder.isParsed()) {
            }
        }
        // Sits outside the if/else, so it is sent after null, array, object and unparsed replies
        // alike.
        LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(new Intent("com.galtevex.weyiandroid.customer.clientSystemLanguage"));
    }

    @Override
    public void onResponseCode(int responseCode) {
        // A code of 100 or more, which covers every HTTP status class, calls owner.hideProgress;
        // smaller values are ignored.
        if (responseCode >= 100) {
            this.owner.hideProgress();
        }
    }

    @Override
    public void onError(String errorMsg) {
        String str2 = "getSystemLanguageList failed: ";
        // Only logs; the broadcast in onResponse is not sent on this path.
        FileLogger.getInstance().log(new StringBuilder(String.valueOf(str2)).append(errorMsg).toString(), 'e', "Acme-AcmeProfile....", true);
    }
}
