/*
 * Builds the Lite home page. It inflates main_weyi_lite, draws a downsampled logo, marks the cloud
 * option as selected and fills the welcome lines and option captions with UiConfigHandler texts.
 * Unlike the other home fragments, onCreate does not build the settings object. onResume creates
 * it only when the config must be reloaded, and bindViews builds a fresh one on every resume.
 * bindViews also exposes the three outer row layouts as public fields. They stay null until the
 * first resume has run.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.chat.BitmapSampler;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.settings.AppSettings;

//Home page fragment for the Lite version
public class LiteHomeFragment extends Fragment {
    // Declaring Your View and Variables
    private int pageIndex = 0;

    // Shared Tracker instance.
    private Tracker tracker;

    //Prefix for Tracker Screen Name
    private String trackerPrefix = "Fragment~";

    //Tracker Screen Name
    private String screenName = "MainWeyiLite";

    //User Settings
    private AppSettings userSession;

    //Context for resources
    private Context context;

    /**
     * Root of the inflated layout, set in onCreateView; every lookup in bindViews, including the
     * public row layouts, goes through it.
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
     * Logo view whose maximum width and height bound the size the drawable is decoded at.
     */
    private ImageView logoView;

    public MainHomeActivity homeActivity;

    /**
     * Public, and assigned only in bindViews, so these are null before the first onResume and
     * replaced with fresh lookups on each later one.
     */
    public LinearLayout autoLayout;
    public LinearLayout dptLayout;
    public LinearLayout realLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The cast to AnalyticsApplication needs the host application to be that type; the tracker
        // is fetched before the crash handler below, which takes it as an argument.
        tracker = application.getTracker();
        // Only the application context is stored; it is later passed to loadAndWait.
        context = getActivity().getApplicationContext();

        //Checked Uncaught Exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
                tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));


        //Set screen name.
        tracker.setScreenName(trackerPrefix.concat(screenName));
        // Sends "Fragment~MainWeyiLite" once at creation; onResume sends it again, so the first
        // display yields two screen-view hits.
        tracker.send(new HitBuilders.ScreenViewBuilder().build())

        ;

    }

    /**
     * attachToRoot is false because the fragment manager inserts the returned view into container;
     * widgets are bound later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout.
        rootView = inflater
                .inflate(R.layout.main_weyi_lite, container, false);



        return rootView;
    }

    @Override
    public void onResume() {
        // Resumes first, then makes sure the UI config is loaded before bindViews reads texts from
        // it.
        super.onResume();

        //Initialize UiHandler Engine
        if (UiConfigHandler.getInstance().isJsonEmpty()) {
            //Re-Initialize UI Settings
            if (userSession == null) {
                // onCreate never sets userSession, so the first resume that finds the config empty
                // builds it here before reading the language code; after any bindViews call it is
                // already set.
                userSession = new AppSettings(getActivity().getApplicationContext(), getActivity());
            }
            UiConfigHandler.getInstance().setLanguage(userSession.getSystemLanguageCode());
            // Loads "<language code>.json", so a code of "en" gives "en.json"; this comes before
            // bindViews so the captions read the loaded values.
            UiConfigHandler.getInstance().loadAndWait(context, userSession.getSystemLanguageCode() + ".json");
        }

        // Runs on every resume, so views, the logo bitmap and the public row layouts are looked up
        // again each time the page returns.
        bindViews();

        //Set screen name.
        FileLogger.getInstance().log("Setting screen name: "  + screenName, 'i', "Weyi-MainLiteFrag...", false);

        // Each resume records a screen view, on top of the one sent from onCreate.
        tracker.setScreenName(trackerPrefix.concat(screenName));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only calls the superclass; this fragment starts nothing in onResume that would need stopping
     * here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindViews() {

        logoView = (ImageView) rootView.findViewById(R.id.m_logo_view);
        // A new AppSettings replaces any earlier instance on each bind; its language id then
        // drives the logo branch below.
        userSession = new AppSettings(getActivity().getApplicationContext(), getActivity());

        if (userSession.getSystemLanguageId() == 2) {
            // Decoding is sampled down to the view's maximum width and height rather than loading
            // the drawable at full size.
            logoView.setImageBitmap(BitmapSampler.decodeSampledResource(getResources(), R.drawable.inside_logo, logoView.getMaxWidth(), logoView.getMaxHeight()));
        } else {
            logoView.setImageBitmap(BitmapSampler.decodeSampledResource(getResources(), R.drawable.inside_logo, logoView.getMaxWidth(), logoView.getMaxHeight()));
        }

        // Each cast assumes main_weyi_lite has a widget of that type under the id; a missing id
        // gives null and fails at the first setter.
        welcomeText = (TextView) rootView.findViewById(R.id.home_welcome_tv);

        firstLineText  = (TextView) rootView.findViewById(R.id.home_first_line_tv);

        secondLineText  = (TextView) rootView.findViewById(R.id.home_second_line_tv);

        autoButton  = (Button) rootView.findViewById(R.id.weyi_auto_btn);

        liveButton  = (Button) rootView.findViewById(R.id.weyi_live_btn);

        dedicatedButton  = (Button) rootView.findViewById(R.id.weyi_dedicated_btn);

        cloudImage = (ImageView) rootView.findViewById(R.id.weyi_cloud);

        dptImage = (ImageView) rootView.findViewById(R.id.weyi_dpt_image);

        realImage = (ImageView) rootView.findViewById(R.id.weyireal);

        cloudText = (TextView) rootView.findViewById(R.id.weyicloudtext);

        dptText = (TextView) rootView.findViewById(R.id.weyidpttext);

        realText = (TextView) rootView.findViewById(R.id.weyirealtext);


        // The cloud option starts selected and the other two unselected; this default is reapplied
        // on every resume.
        cloudImage.setImageResource(R.drawable.weyi_cloud_selected);

        dptImage.setImageResource(R.drawable.weyi_cloud_unselected);

        realImage.setImageResource(R.drawable.weyi_real_unselected);

        //Outer Layouts for setting height etc.
        autoLayout = (LinearLayout) rootView.findViewById(R.id.auto_linear_layout);
        // These two lookups, with the one above, refresh the public row fields each time bindViews
        // runs.
        dptLayout = (LinearLayout) rootView.findViewById(R.id.dpt_linear_layout);
        realLayout = (LinearLayout) rootView.findViewById(R.id.real_linear_layout);

        //Set Widget Texts with those based on user's settings
        welcomeText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_1)));
        // Each caption is its string resource run through getValueOrDefault, so the text shown
        // follows the loaded UI config.
        firstLineText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_2)));
        secondLineText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_view_4)));

        // The option captions use main_page_option_1, dpt_button and main_page_option_2, matching
        // the cloud, dpt and real images set above.
        cloudText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_page_option_1)));
        dptText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.dpt_button)));
        realText.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.main_page_option_2)));

    }


}
