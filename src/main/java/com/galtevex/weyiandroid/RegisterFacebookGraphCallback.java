/*
 * Handles the Graph API reply requested after a Facebook login. A reply with an error only sends a
 * failed analytics event. Otherwise the name and email are stored on the customer and saved. Then
 * the picture URL is parsed and handed to the profile image loader, and the registration is marked
 * as a Facebook one. The success event is sent only if all of these steps complete.
 */
package com.galtevex.weyiandroid;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.galtevex.weyiandroid.logging.FileLogger;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterFacebookGraphCallback implements GraphRequest.GraphJSONObjectCallback {

    final RegisterFacebookCallback parent;

    RegisterFacebookGraphCallback(RegisterFacebookCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // On an error the returned object is not read at all and nothing is written to the file
        // log.
        if (response.getError() != null) {
            parent.activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Facebook Registration").setAction("Failed").setLabel("Registration Response received an error").setValue(1).build());
        } else {
            if (parent.activity.debugEnabled)
                FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook GraphRequest JSONObject return: " + object, 'w', "Weyi-RegisterActivit", false);
            // optString gives an empty string for a missing key, so a reply without an email still
            // saves the customer instead of failing.
            parent.activity.customer.setName(object.optString("name"));
            parent.activity.customer.setEmail(object.optString("email"));
            // Saving before the picture is read keeps name and email even when the picture step
            // fails; a failed save is logged and the picture step still runs.
            try {
                parent.activity.customerStorage.saveCustomer(parent.activity.customer);
            } catch (Exception e) {
                parent.activity.logError(e,null,false,false);
            }
            try {
                // getJSONObject and get throw JSONException if picture, data or url is missing.
                // That exception, or a malformed URL, leads to the failed event below.
                parent.activity.imageUrl = new URL(object.getJSONObject("picture").getJSONObject("data").get("url").toString());

                parent.activity.profileImageLoader.fetchUrl(parent.activity.imageUrl);
                // Set only after the image fetch has started, so a bad picture reply leaves the
                // Facebook flag unset.
                parent.activity.regionSettings.setFacebookRegistration(true);

                if (parent.activity.debugEnabled)
                    FileLogger.getInstance().log("Weyi-FacebookResponse: Facebook URL return: " + parent.activity.imageUrl, 'w', "Weyi-RegisterActivit", false);

                parent.activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Facebook Registration").setAction("Successful").setLabel("Registration Response was Successful").setValue(1).build());
            } catch (JSONException e) {
                parent.activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Facebook Registration").setAction("Failed").setLabel("Registration Response threw an Exception").setValue(1).build());
                parent.activity.logError(e,null,false,false);
            } catch (MalformedURLException e) {
                parent.activity.tracker.send(new HitBuilders.EventBuilder().setCategory("Facebook Registration").setAction("Failed").setLabel("Registration Response threw an Exception").setValue(1).build());
                parent.activity.logError(e,null,false,false);
            }
        }
    }

}
