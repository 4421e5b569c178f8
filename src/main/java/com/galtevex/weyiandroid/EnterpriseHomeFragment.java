/*
 * Builds the enterprise home page. It inflates main_weyi_enterprise, marks the cloud option as
 * selected and fills the welcome lines and three option captions with UiConfigHandler texts.
 * onCreate gets the shared analytics tracker and the settings, and installs a crash handler.
 * onCreateView only inflates the layout and keeps its root. onResume reloads the UI config when it
 * is empty, binds the views and sends a screen-view hit. bindViews needs rootView from
 * onCreateView and userSession from onCreate, so it relies on the lifecycle order onCreate,
 * onCreateView, onResume.
 */
package com.galtevex.weyiandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.settings.AppSettings;

public class EnterpriseHomeFragment extends Fragment {
    // Declaring Your View and Variables
    private int pageIndex = 0;

    // Shared Tracker instance.
    private Tracker tracker;

    //Prefix for Tracker Screen Name
    private String trackerPrefix = "Fragment~";

    //Tracker Screen Name
    private String screenName = "MainWeyiEnterprise";

    //User Settings
    private AppSettings userSession;

    //Context for resources
    private Context context;

    /**
     * Root of the inflated layout, null until onCreateView; bindViews finds every widget through
     * it, so it must not run any earlier.
     */
    private View rootView;
    private TextView welcomeText;
    private TextView firstLineText;
    private TextView secondLineText;
    private Button autoButton;
    private Button liveButton;
    private Button dedicatedButton;
    private ImageView cloudImage;
    private ImageView dptImage;
    private ImageView realImage;
    private TextView cloudText;
    private TextView dptText;
    private TextView realText;



    /**
     * Runs once per fragment instance, before onCreateView and onResume, while the fragment is
     * attached, so getActivity() is non-null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The cast assumes the application is an AnalyticsApplication and throws
        // ClassCastException otherwise. The tracker is fetched first because the crash reporter
        // below needs it. Each creation wraps the current default handler, except an earlier
        // CrashReporter.
        tracker = application.getTracker();
        // The application context, not the activity, is stored here and later passed to
        // loadAndWait in onResume.
        context = getActivity().getApplicationContext();
        // Built only here; onResume reads its language code without a null check, so this has to
        // happen before the first resume.
        userSession = new AppSettings(context, getActivity());

        //Checked Uncaught Exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
                tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));


        //Set screen name.
        tracker.setScreenName(trackerPrefix.concat(screenName));
        // The name sent is the prefix joined to the screen name, "Fragment~MainWeyiEnterprise";
        // onResume sends the same hit again, so the first display records two screen views.
        tracker.send(new HitBuilders.ScreenViewBuilder().build())

        ;

    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to
     * container itself; nothing is bound here, since bindViews runs in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout.
        rootView = inflater
                .inflate(R.layout.main_weyi_enterprise, container, false);



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Initialize UiHandler Engine
        if (UiConfigHandler.getInstance().isJsonEmpty()) {
            //Re-Initialize UI Settings
            UiConfigHandler.getInstance().setLanguage(userSession.getSystemLanguageCode());
            // The file name is the language code plus ".json", so a code of "en" loads "en.json";
            // bindViews follows this so its label lookups read the loaded values.
            UiConfigHandler.getInstance().loadAndWait(context, userSession.getSystemLanguageCode() + ".json");
        }

        // Views are found and texts set on every resume, not once at creation, so each return to
        // the page rereads the current UI config.
        bindViews();

        //Set screen name.
        FileLogger.getInstance().log("Setting screen name: "  + screenName, 'i', "Weyi-MainEnterprise.", false);

        tracker.setScreenName(trackerPrefix.concat(screenName));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each findViewById result is cast to its widget type; an id absent from main_weyi_enterprise
     * gives null and a NullPointerException at the first setter below.
     */
    private void bindViews() {
        welcomeText = (TextView) rootView.findViewById(R.id.home_enterprise_welcome_tv);

        firstLineText  = (TextView) rootView.findViewById(R.id.home_enterprise_first_line_tv);

        secondLineText  = (TextView) rootView.findViewById(R.id.home_enterprise_second_line_tv);

        autoButton  = (Button) rootView.findViewById(R.id.weyi_enterprise_auto_btn);

        liveButton  = (Button) rootView.findViewById(R.id.weyi_enterprise_live_btn);

        dedicatedButton  = (Button) rootView.findViewById(R.id.weyi_enterprise_dedicated_btn);

        cloudImage = (ImageView) rootView.findViewById(R.id.weyi_enterprise_cloud);

        dptImage = (ImageView) rootView.findViewById(R.id.weyi_enterprise_dpt_image);

        realImage = (ImageView) rootView.findViewById(R.id.weyi_enterprise_real);

        cloudText = (TextView) rootView.findViewById(R.id.weyi_enterprise_cloudtext);

        dptText = (TextView) rootView.findViewById(R.id.weyi_enterprise_dpttext);

        realText = (TextView) rootView.findViewById(R.id.weyi_enterprise_realtext);


        // Cloud is drawn selected and the other two unselected; because this runs on each resume,
        // that default is restored every time the page comes back.
        cloudImage.setImageResource(R.drawable.weyi_cloud_selected);

        dptImage.setImageResource(R.drawable.weyi_cloud_unselected);

        realImage.setImageResource(R.drawable.weyi_real_unselected);

        //Set Widget Texts with those based on user's settings
        welcomeText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_1)));
        // Each label is its string resource passed through getValueOrDefault, so the text shown
        // depends on what the loaded UI config holds for it.
        firstLineText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_2)));
        secondLineText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_4)));

        cloudText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_page_option_1)));
        dptText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.dpt_button)));
        realText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_page_option_2)));

    }


}
