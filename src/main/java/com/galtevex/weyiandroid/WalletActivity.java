/*
 * Shows the wallet screen, with the balance and links to the transaction history, deposit, refund
 * and payment rule screens. Each resume sets up the action bar, finds the balance view and asks
 * WalletPresenter for the balance. It also registers a local receiver for balance and transaction
 * URL results, which onPause unregisters. The click methods take a View, the signature used for
 * handlers bound from a layout, and open the other screens by intent.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.WalletPresenter;

public class WalletActivity extends BaseToolbarActivity {

	Context appContext;
	
	/*Tracker for Google Analytics*/
	private String screenPrefix = "Activity~";
	private String screenName = "Wallet";
	private Tracker tracker;
		
	private int titleBarHeight;
	
	WalletPresenter walletPresenter;
	
	TextView balanceView;
	
	private AppSettings session;
	
	private BroadcastReceiver resultReceiver = new WalletResultReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get tracker.
	    tracker = ((AnalyticsApplication) getApplication()).getTracker();
	    //Set up exception handler for the activity
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));

		appContext = this.getApplicationContext();
		session = new AppSettings(appContext, this);
		walletPresenter = new WalletPresenter(appContext, this);
	}
	
	private void setupActionBar(){
		titleBarHeight = getActionBarHeight();
		
		setHomeUpIndicator(R.drawable.ic_action_back_small_black);
		
		setTitle2("我的钱包", titleBarHeight);
		
		setTitlePadding(0, 90);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		tracker.setScreenName(screenPrefix + screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
				
		if(UiConfigHandler.getInstance().isJsonEmpty() == true){
			UiConfigHandler.getInstance().setLanguage(session.getSystemLanguageCode());
			// When no UI text JSON is loaded, the file named by the settings language code (for
			// example, en.json) is loaded before the title is set.
			UiConfigHandler.getInstance().loadAndWait(appContext, session.getSystemLanguageCode() + ".json");
		}
		
		setupActionBar();

		
		// Looked up again on every resume, before the balance request is made.
		balanceView = (TextView) findViewById(R.id.wallet_balance_wordcount);

		walletPresenter.requestBalance();
		
		// setup result broadcast receiver
		IntentFilter successFilter = new IntentFilter();
				
		successFilter.addAction("com.galtevex.weyiandroid.customer.CLIENT_BANLANCERETRIEVED");
		successFilter.addAction("com.galtevex.weyiandroid.customer.CLIENT_BANLANCERIEVEFAILED");
		successFilter.addAction("com.galtevex.weyiandroid.customer.CLIENT_TRANSACTIONURLRETRIEVED");
		successFilter.addAction("com.galtevex.weyiandroid.customer.CLIENT_TRANSACTIONURLRIEVEFAILED");

		// Paired with the unregister in onPause, so the receiver is active only while the wallet
		// is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.resultReceiver, successFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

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
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_wallet;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		// The back arrow set in setupActionBar closes the wallet.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public void onTransactionClick(View view) {
		Intent intent = new Intent(this, TransactionHistoryActivity.class);
		startActivity(intent);
	}
	public void onDepositClick(View view) {
		Intent intent = new Intent(this, DepositPackagesActivity.class);
		startActivity(intent);
	}
	/**
	 * Has no body, so tapping the coupon entry does nothing.
	 */
	public void onCouponClick(View view) {
	}
	public void onRuleClick(View view) {
		String url = session.getApiUrl();
		String ruleUrl = "";
		// Builds the rule page URL from the API base URL by swapping every /API/ for /WEYISupport/
		// and appending the page name. For example, a base ending in /API/ becomes a URL ending in
		// /WEYISupport/ChinaFongPayRule.html. If the base has no /API/, ruleUrl stays empty, and
		// that empty value is still passed on.
		if(url.contains("/API/")){
			ruleUrl = url.replace("/API/", "/WEYISupport/") + "ChinaFongPayRule.html";
		}

		Intent intent = new Intent(this, WebViewActivity.class);
		// The web view receives the URL under the extra key 1008 and the fixed page title under
		// 1009.
		intent.putExtra("1008", ruleUrl);
		intent.putExtra("1009", "付费使用规则");
		startActivity(intent);
	}
	public void onRefundClick(View view) {
		Intent intent = new Intent(this, RefundActivity.class);
		startActivity(intent);
	}
}
