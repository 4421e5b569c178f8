/*
 * Non-cancelable dialog that shows one language from a JSON list and lets the host activity follow
 * and confirm the choice. The host must implement LanguageSelectionListener, which onAttach binds.
 * onResume wires the views and preselects the first entry, selectLanguage changes the pick from
 * SelectLanguageDialog, and the shared click listener confirms or opens the list. Each change
 * reaches the host through onLanguageChanged, and JSON errors are logged to file and to analytics
 * by logError.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.chat.ErrorFormatter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageDialogFragment extends DialogFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; every caller here checks it for null
     * first.
     */
    LanguageSelectionListener listener;
    private com.google.android.gms.analytics.Tracker tracker;
    private String screenName = "Language";
    private String trackerPrefix = "DialogFragment~";
    /**
     * Each entry needs "LanguageName" and "LanguageId". The array must be assigned before the
     * dialog resumes, since onResume reads entry 0.
     */
    public JSONArray languages;
    /**
     * Stays 0 until a valid entry is read.
     */
    public int selectedLanguageId = 0;
    private TextView languageNameText;
    private TextView helpText;
    private TextView changeLanguageText;
    private Button nextButton;
    /**
     * Built at field initialization so the next button and the choose-language row share one
     * handler bound to this fragment.
     */
    private View.OnClickListener clickListener = new LanguageDialogClickListener(this);
    View rootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before DialogFragment sets the content view later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // The instanceof check stops repeated dialogs from stacking one CrashReporter on another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));
        }

        tracker.setScreenName(trackerPrefix + screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Back presses and touches outside the dialog do not dismiss it.
        setCancelable(false);
        rootView = inflater.inflate(R.layout.fragment_language_dialog, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up here rather than in onCreateView, so they are rebound on every
        // resume.
        if (rootView == null || !isAdded()) {
            return;
        }
        LinearLayout chooseLanguageButton = (LinearLayout) rootView.findViewById(R.id.choose_language_layout);
        Button nextButton = (Button) rootView.findViewById(R.id.language_next_button);
        languageNameText = (TextView) rootView.findViewById(R.id.language_text);
        helpText = (TextView) rootView.findViewById(R.id.help_text);
        changeLanguageText = (TextView) rootView.findViewById(R.id.change_language_text);
        this.nextButton = (Button) rootView.findViewById(R.id.language_next_button);
        helpText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_page_1)));
        changeLanguageText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_page_2)));
        this.nextButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.delicated_connect_button_content)));
        // If entry 0 has a name but no id, first is already set, so the label shows that name
        // while selectedLanguageId keeps its old value. If entry 0 itself is missing, as with an
        // empty array, the label is left unchanged.
        JSONObject first = null;
        String languageName = "";
        int languageId = 0;
        try {
            // Every resume resets the selection to the first language, when that entry is valid, and
            // notifies the listener, overriding an earlier pick; an invalid entry leaves the
            // selection as it was.
            first = this.languages.getJSONObject(0);
            languageName = first.getString("LanguageName");
            languageId = first.getInt("LanguageId");
            this.selectedLanguageId = languageId;
            if (listener != null) {
                listener.onLanguageChanged(this.selectedLanguageId);
            }
        } catch (JSONException e) {
            logError(e, null, false, false);
        }
        if (first != null) {
            languageNameText.setText(languageName);
        }
        // The listener goes on the local lookup of the next button, which is the same view as the
        // nextButton field.
        nextButton.setOnClickListener(clickListener);
        chooseLanguageButton.setOnClickListener(clickListener);
    }

    public void selectLanguage(int index) {
        JSONObject selection;
        try {
            // An index outside the array, or an entry missing either key, is logged and changes
            // nothing. Both values are read before the label, the id and the listener are updated.
            selection = languages.getJSONObject(index);
            if (selection != null) {
                String name = selection.getString("LanguageName");
                int id = selection.getInt("LanguageId");
                // languageNameText is bound in onResume, so this must not run before the first
                // resume.
                languageNameText.setText(name);
                selectedLanguageId = id;
                if (listener != null) {
                    listener.onLanguageChanged(selectedLanguageId);
                }
            }
        } catch (JSONException e) {
            logError(e, null, false, false);
        }
    }

    final void showLanguageList() {
        //init a language dialog
        SelectLanguageDialog dialog = new SelectLanguageDialog();
        dialog.languages = this.languages;
        dialog.languageSelector = this;
        dialog.show(getActivity().getFragmentManager(), "languageList");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so on a failed cast the tracker is fetched here for
            // logError, which reports the error as fatal before the exception is rethrown.
            listener = (LanguageSelectionListener) activity;
        } catch (ClassCastException e) {
            tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
            logError(e, null, false, true);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared first, so clicks or selections that arrive after detach skip the host.
        listener = null;
        try {
            // Same reflective clearing as in ImageViewDialogFragment: the field two levels above
            // TextFragment is nulled on this instance, and lookup failures become
            // RuntimeException.
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one error line to FileLogger under a fixed tag, then sends an analytics exception hit
     * flagged with isFatal; tracker must already be set. The line holds the formatted exception
     * plus one of three things: e.getMessage() when details are blank, details alone, or (with
     * isContinued) the message followed by a "(CONT): " line with the details. Every call in this
     * class passes null details, so the message form is used.
     */
    private void logError(Exception e, String details, boolean isContinued, boolean isFatal) {
        // Only "" and a single space count as blank; two spaces would be logged as details.
        if (details == null || details.equalsIgnoreCase("") || details.equalsIgnoreCase(" ")) {
            FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage(), 'e', "Acme-LangDialogFrag.", true);
        } else {
            if (!isContinued) {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + details, 'e', "Acme-LangDialogFrag.", true);
            } else {
                FileLogger.getInstance().log(ErrorFormatter.format(Thread.currentThread().getName(), e) + ": " + e.getMessage() + "\n(CONT): " + details, 'e', "Acme-LangDialogFrag.", true);
            }
        }
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder()
                .setDescription(ErrorFormatter.format(Thread.currentThread().getName(), e))
                .setFatal(isFatal)
                .build());
    }
}
