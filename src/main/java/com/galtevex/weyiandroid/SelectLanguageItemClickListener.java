/*
 * Handles a tap on a row of SelectLanguageActivity's list by reading the JSON entry at the same
 * position in activity.languages. In system language mode it stores the choice in the session,
 * reloads the UI texts and finishes with a result. Otherwise it adds the language and navigates
 * according to callingActivity, or asks for confirmation during a trial. Row order must match the
 * languages array, because the position indexes both.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

class SelectLanguageItemClickListener implements AdapterView.OnItemClickListener {
    final SelectLanguageActivity activity;
    final ListView listView;
    SelectLanguageItemClickListener(SelectLanguageActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(activity.systemLanguage){
            try {
                JSONObject languageObject = activity.languages.getJSONObject(position);
                // Missing keys fall back to id 1, English, en and available; a JSON error is
                // logged and the result is still set from what the session already holds.
                activity.sessionManager.setSystemLanguage(languageObject.optInt("SystemLanguageId", 1),
                        languageObject.optString("LanguageName", "English"), languageObject.optString("LanguageCode", "en"),
                        languageObject.optBoolean("Available", true));
                activity.languageLoader.fetchSystemLanguage(languageObject.optInt("SystemLanguageId", 1));
            } catch (JSONException e) {
                activity.logError(e, null, false, false);
            }
            activity.selectedLanguage = (String)listView.getItemAtPosition(position);
            // The intent that started this activity is reused as the result, carrying the row text
            // under extra 1006.
            Intent resultIntent = activity.getIntent();
            if(resultIntent != null)
                resultIntent.putExtra("1006", activity.selectedLanguage);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            UiConfigHandler.getInstance().setLanguage(activity.sessionManager.getSystemLanguageCode());
            // Texts load synchronously from a file named after the code before the activity
            // finishes; for example, code en loads en.json.
            UiConfigHandler.getInstance().loadAndWait(activity.context, activity.sessionManager.getSystemLanguageCode()+".json");
            activity.finish();
        }else {
            try {
                JSONObject languageObject = activity.languages.getJSONObject(position);
                // optInt returns 0 when LanguageId is missing, which still passes the check below.
                // Only a JSON error gives -1, which leaves the click with no effect beyond storing
                // selectedLanguage.
                activity.selectedIndex = languageObject.optInt("LanguageId");
            } catch (JSONException e) {
                activity.selectedIndex = -1;
                activity.logError(e, null, false, false);
            }
            activity.selectedLanguage = (String) listView.getItemAtPosition(position);
            if (activity.selectedIndex >= 0) {
                // During a trial, a confirmation shows the language name between two localized
                // texts and waits on request code 1, without finishing.
                if (activity.isTrial) {
                    Intent info = new Intent(activity.context, ConfirmationDialogActivity.class);
                    info.putExtra("1002", UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.trial_lan)) + " " + activity.selectedLanguage + " " +
                            UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.trial_lan_2)));
                    activity.startActivityForResult(info, 1);
                } else {
                    // For both known callers, the language is added with a second argument of 1
                    // before returning to that caller; any other caller goes to MainHomeActivity
                    // without adding it.
                    if (activity.callingActivity.equalsIgnoreCase("LanguageSkillsActivity")) {
                        activity.languageLoader.addLanguage(activity.selectedIndex, 1);
                        Intent languageIntent = new Intent(activity.context, LanguageSkillsActivity.class);
                        activity.startActivity(languageIntent);
                    } else if (activity.callingActivity.equalsIgnoreCase("AccountActivity")) {
                        activity.languageLoader.addLanguage(activity.selectedIndex, 1);
                        Intent languageIntent = new Intent(activity.context, AccountActivity.class);
                        activity.startActivity(languageIntent);
                    }else{
                        Intent mainIntent = new Intent(activity.context, MainHomeActivity.class);
                        activity.startActivity(mainIntent);
                    }
                    activity.finish();
                }
            }
        }
    }
}
