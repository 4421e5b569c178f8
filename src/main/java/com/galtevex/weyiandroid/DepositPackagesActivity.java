/*
 * Shows the deposit package list and starts a deposit payment through WeChat or Alipay. Each
 * resume shows the progress circle, registers a local receiver for the package retrieved and
 * failed broadcasts, and asks PagedDataLoader for the packages. Each pause hides the progress
 * circle and unregisters the receiver, so results are delivered only while the screen is in front.
 * Choosing an option goes through showPaymentFragment, which stores the fragment. The two pay
 * methods read that fragment's option to build an order, post it to Client/Deposit/InitialOrder,
 * and route the reply to a payment-specific order callback.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.model.PaymentOption;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.requests.HttpMethod;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.api.ApiRequestTask;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.PagedDataLoader;
import com.galtevex.weyiandroid.libs.PaymentCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositPackagesActivity extends BaseToolbarActivity implements PaymentCallback, PaymentLifecycleListener {

    Context appContext;
    AppSettings session;

    /*Tracker for Google Analytics*/
    private String screenPrefix = "Activity~";
    private String screenName = "DepositPackages";
    private Tracker tracker;

    private int titleBarHeight;

    private boolean initialized = false;
    private boolean isLoading = false;

    ProgressBar progressBar;

    PagedDataLoader loader;
    ArrayList items = new ArrayList<>();
    IWXAPI wxApi;

    /**
     * Built once with this activity, then registered on each resume and unregistered on each
     * pause, so the same instance must be passed to both calls.
     */
    private BroadcastReceiver resultReceiver = new DepositResultReceiver(this);
    ListView packageListView;

    /**
     * Holds the most recently shown payment fragment. The pay methods read its option, and
     * dismissPaymentFragment closes only this one.
     */
    private PaymentFragment paymentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get tracker.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        //Set up exception handler for the activity
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));
        }
        appContext = this.getApplicationContext();
        session = new AppSettings(appContext, this);

        loader = new PagedDataLoader(appContext, this);
        // Makes this activity the loader's callback, so loader results are reported back here.
        loader.callback = this;

        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deposit;
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName(screenPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // When no UI text JSON is loaded yet, the language code from settings picks the file to
        // load before the action bar texts are set. For example, a code of en loads en.json.
        if (UiConfigHandler.getInstance().isJsonEmpty() == true) {
            UiConfigHandler.getInstance().setLanguage(session.getSystemLanguageCode());
            UiConfigHandler.getInstance().loadAndWait(appContext, session.getSystemLanguageCode() + ".json");
        }

        setupActionBar();
        // Views are looked up again on every resume, after the action bar is set up and before the
        // progress circle is shown.
        findViews();

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.animate();
        }

        IntentFilter successFilter = new IntentFilter();

        successFilter.addAction("com.galtevex.weyiandroid.customer.DEPOSITPACKAGERETRIEVED");
        successFilter.addAction("com.galtevex.weyiandroid.customer.DEPOSITPACKAGERETRIEVEFAILED");
        // Paired with the unregister in onPause. Registering here, before loadDepositPackages
        // starts, means a result broadcast for this request finds a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.resultReceiver, successFilter);

        loader.loadDepositPackages();

    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgress();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.resultReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupActionBar(){
        titleBarHeight = getActionBarHeight();

        setHomeUpIndicator(R.drawable.ic_action_back_small_black);

        setTitle2("充值", titleBarHeight);

        setTitlePadding(0, 90);
    }

    private void findViews() {
        progressBar = ((ProgressBar) findViewById(R.id.custom_progress_circle));
        packageListView = (ListView) findViewById(R.id.packagelistView);
    }

    /**
     * Creates a fresh fragment on each call, hands it the chosen option and this activity as its
     * callback, and adds it by tag with no container view.
     */
    public void showPaymentFragment(PaymentOption paymentOption) {
        paymentFragment = new PaymentFragment();
        paymentFragment.option = paymentOption;
        paymentFragment.callback = this;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(paymentFragment, "PaymentFragment");
        // Committing with state loss allowed means the call does not throw if the activity state
        // was already saved, but the transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void onPaymentCancelled(){

    }

    public void showProgress(){
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.animate();
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void payWithWechat(){
        // Without a loader or a shown payment fragment, the tap does nothing. Otherwise the
        // progress circle keeps spinning until a later hideProgress call.
        if(loader!=null && paymentFragment!=null){
            showProgress();
            PaymentOption option = paymentFragment.option;
            JSONObject postData = new JSONObject();

            try {
                WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                postData.put("PaymentMethodCode", "Wechat");
                postData.put("ipString", ip);
                postData.put("DepositPackageOptionId", option.id);
            } catch (JSONException e) {
            }

            // Posts the order body, and WechatOrderCallback receives the server reply along with
            // this activity.
            ApiRequestTask request = new ApiRequestTask(appContext, this, new WechatOrderCallback(this), HttpMethod.POST, "Client/Deposit/InitialOrder",false);
            request.setJsonBody(postData);
            request.execute();
        }
    }

    @Override
    public void payWithAlipay(){
        showProgress();
        // Requires showPaymentFragment to have run first, since the option comes from the stored
        // fragment.
        PaymentOption option = paymentFragment.option;
        JSONObject postData = new JSONObject();

        try {
            WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            // Same body as the WeChat order except for the method code. It goes to the same
            // endpoint, with an Alipay callback.
            postData.put("PaymentMethodCode", "Alipay");
            postData.put("ipString", ip);
            postData.put("DepositPackageOptionId", option.id);
        } catch (JSONException e) {
        }

        ApiRequestTask request = new ApiRequestTask(appContext, this, new AlipayOrderCallback(this), HttpMethod.POST, "Client/Deposit/InitialOrder", false);
        request.setJsonBody(postData);
        request.execute();
    }

    @Override
    public void dismissPaymentFragment(){
        if(paymentFragment != null){
            // Dismisses with state loss allowed, matching the commit in showPaymentFragment. The
            // field is not cleared, so a later call targets the same fragment.
            paymentFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Stops the progress circle and opens AlertDialogActivity, passing the session warning title
     * under the extra key 1001.
     */
    public void showSessionExpired() {
        hideProgress();

        Intent sessionWarningIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);

        sessionWarningIntent.putExtra("1001", UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.text_session_warning_title)));
        startActivity(sessionWarningIntent);
    }
}
