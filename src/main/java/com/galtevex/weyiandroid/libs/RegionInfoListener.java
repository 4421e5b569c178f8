/*
 * Loads region records from a GET response into the owning ClientProfileManager, then signals
 * completion with a local regionInfo broadcast. A JSON array is stored as the owner's regionArray,
 * and each element becomes a MediaDetail added to owner.regions. An object with Description opens
 * AlertDialogActivity with that text, and a missing body opens it with the connection-failed
 * message. The broadcast is sent at the end of onResponse whichever branch ran.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.model.MediaDetail;
import com.galtevex.weyiandroid.requests.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegionInfoListener implements ResponseListener {

    final ClientProfileManager owner;
    final String url;

    RegionInfoListener(final ClientProfileManager owner, String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(int status, String result) {

        owner.logRequest(status, result, url, HttpMethod.GET);

        // The null check comes before handleInvalidToken, so the token handler only ever sees a
        // non-null body.
        if (result == null) { // Handle null result

            if(owner.verbose) {
                FileLogger.getInstance().log("Recieved NULL response, check internet and/or server connections...",
                        'i', "Acme-AcmeProfile....", false);
            }

            // No response received, show alert dialog
            Intent i = new Intent(owner.context, AlertDialogActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("1001", owner.activity.getResources().getString(R.string.error_msg_connection_failed));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started through owner.context instead of owner.activity; Android requires
            // FLAG_ACTIVITY_NEW_TASK when the starting Context is not an Activity.
            owner.context.startActivity(i);
        }
        else if (!owner.handleInvalidToken(status, result)) { // Check to ensure token is valid

            JsonBuilder jsonBuilder = new JsonBuilder(owner.context);
            Object parsedObj = jsonBuilder.parseJson(result);

            // isArray and isObject are read from the same JsonBuilder instance, so parseJson must
            // run on this instance before these checks.
            if(jsonBuilder.isArray()) {

                JSONObject regionInfoObj;

                // The whole array is kept on the owner as well as being converted element by
                // element below.
                owner.regionArray = (JSONArray) parsedObj;

                for (int i = 0; i < owner.regionArray.length(); i++) {

                    try {

                        // getJSONObject throws for an element that is not an object; that element
                        // is logged and skipped, and the loop continues with the next index.
                        regionInfoObj = owner.regionArray.getJSONObject(i);
                        // Missing fields take defaults: -1 for RegionId and SystemLanguageId, null
                        // for the strings and false for Available. For example, {"RegionId":3}
                        // becomes a region with id 3 and every other value defaulted.
                        MediaDetail region = new MediaDetail(regionInfoObj.optInt("RegionId", -1),
                                regionInfoObj.optString("RegionCode", null),
                                regionInfoObj.optString("RegionName", null),
                                regionInfoObj.optString("Abbreviation", null),
                                regionInfoObj.optInt("SystemLanguageId", -1),
                                regionInfoObj.optBoolean("Available", false),
                                regionInfoObj.optString("Sort", null));
                        owner.regions.add(region);

                    } catch (JSONException e) {

                        owner.logError(e, null, false, false);
                    }
                }
            }
            else if(jsonBuilder.isObject()) {

                JSONObject regionInfoObj = (JSONObject) parsedObj;

                // An object without Description shows nothing, but the completion broadcast below
                // is still sent.
                if(!regionInfoObj.isNull("Description")) { // Server returned error

                    if(owner.verbose) {
                        FileLogger.getInstance().log("No Region Information found...",
                                'i', "Acme-AcmeProfile....", false);
                    }

                    try {

                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.putExtra("1001", regionInfoObj.get("Description").toString());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.context.startActivity(i);
                    }
                    catch (JSONException e) {

                        owner.logError(e, null, false, false);
                    }
                }
            }
            else if(jsonBuilder.isParsed()) {
            }
        }

        // Sent even after a null body, an invalid token or a failed element.
        Intent regionInfoIntent = new Intent("com.galtevex.weyiandroid.customer.regionInfo");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(regionInfoIntent);
    }

    @Override
    public void onResponseCode(int status) {

        if (status >= 100) {

            owner.hideProgress();
        }
    }

    @Override
    public void onError(String result) {

        FileLogger.getInstance().log("getRegionInfo failed: " + result,
                'e', "Acme-AcmeProfile....", true);
    }
}
