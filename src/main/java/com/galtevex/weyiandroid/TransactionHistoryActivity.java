/*
 * Lists the user's transaction history in a RecyclerView, with pull-to-refresh and load-more
 * paging. onCreate wires up the list, the adapter and the refresh listener. Each resume registers
 * a local receiver for the retrieved, failed and update broadcasts and starts a load through
 * PagedDataLoader, and each pause unregisters the receiver. The page index lives in the loader:
 * loadNextPage asks for more with the adapter in loading mode, while onRefresh resets the index to
 * 0 before loading again.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtevex.weyiandroid.adapter.OnLoadMoreListener;
import com.galtevex.weyiandroid.adapter.TransactionHistoryAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.settings.AppSettings;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.libs.PagedDataLoader;

import java.util.ArrayList;

public class TransactionHistoryActivity extends BaseToolbarActivity implements OnRefreshListener, OnLoadMoreListener{

    Context appContext;

    /*Tracker for Google Analytics*/
    private String screenPrefix = "Activity~";
    private String screenName = "TransactionHistory";
    private Tracker tracker;

    private int titleBarHeight;

    private boolean isFirstLoad = false;
    private boolean isLoading = false;
    private int pageOffset = 0;
    private int pageSize = 10;


    private AppSettings session;
    ProgressBar progressBar;

    TransactionHistoryAdapter historyAdapter;
    PagedDataLoader transactionLoader;
    ArrayList items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView historyList;

    private BroadcastReceiver resultReceiver = new TransactionResultReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get tracker.
        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        //Set up exception handler for the activity
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this.getApplicationContext()));
        appContext = this.getApplicationContext();
        session = new AppSettings(appContext, this);

        transactionLoader = new PagedDataLoader(appContext, this);
        // Replaces the list from the field initializer with a new empty one.
        items = new ArrayList();

        // These lookups need the content view from getLayoutId to be in place once super.onCreate
        // returns.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        historyList = (RecyclerView) findViewById(R.id.rvList);


        LinearLayoutManager layout = new LinearLayoutManager(this);
        historyList.setLayoutManager(layout);
        historyAdapter = new TransactionHistoryAdapter(this);
        // The list and the adapter share the same LinearLayoutManager instance.
        historyAdapter.setLayoutManager(layout);
        historyAdapter.setRecyclerView(historyList);
        historyList.setAdapter(historyAdapter);

        // Swipe gestures call onRefresh on this activity.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transactionhistory;
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName(screenPrefix + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (UiConfigHandler.getInstance().isJsonEmpty() == true) {
            UiConfigHandler.getInstance().setLanguage(session.getSystemLanguageCode());
            // Loads the JSON file named by the settings language code (for example, en.json) only
            // when none is loaded yet.
            UiConfigHandler.getInstance().loadAndWait(appContext, session.getSystemLanguageCode() + ".json");
        }

        setupActionBar();
        findViews();

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.animate();
        }

        IntentFilter successFilter = new IntentFilter();

        successFilter.addAction("com.galtevex.weyiandroid.customer.TRANSACTIONHISTORYRETRIEVED");
        successFilter.addAction("com.galtevex.weyiandroid.customer.TRANSACTIONHISTORYRETRIEVEFAILED");
        // Update broadcasts go to the same receiver as the retrieved and failed ones.
        successFilter.addAction("com.galtevex.weyiandroid.customer.TRANSACTIONHISTORYRETRIEVEDUPDATE");

        LocalBroadcastManager.getInstance(this).registerReceiver(this.resultReceiver, successFilter);

        // Every resume starts a load without resetting pageIndex, unlike onRefresh.
        transactionLoader.loadTransactionHistory();

    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgress();
        // Pairs with the register in onResume, so no history broadcasts reach this activity while
        // it is paused.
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

        setTitle2("消费记录", titleBarHeight);

        setTitlePadding(0, 90);
    }


    private void findViews() {
        progressBar = ((ProgressBar) findViewById(R.id.custom_progress_circle));

    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void loadNextPage() {
        // Marks the adapter as loading before asking the loader for more history. The loader's
        // page index is not reset here.
        historyAdapter.setLoading(true);
        transactionLoader.loadTransactionHistory();
    }

    @Override
    public void onRefresh() {

        // The swipe spinner is stopped at once, and setting pageIndex to 0 makes the following
        // load start again from the first page.
        refreshLayout.setRefreshing(false);
        this.transactionLoader.pageIndex = 0;
        transactionLoader.loadTransactionHistory();
    }
}
