/*
 * Screen for picking a region. onCreate registers a local receiver for the region broadcast and
 * then asks the manager to fetch regions. When the broadcast arrives, the receiver reads the list
 * back from the manager, not from the intent, and builds the list view. The receiver stays
 * registered from onCreate to onDestroy.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.galtevex.weyiandroid.adapters.RegionAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.ClientProfileManager;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.ArrayList;

/**
 * Lists the regions from the service; picking one stores it (RegionItemClickListener) and returns
 * RESULT_OK, the left button returns RESULT_CANCELED.
 */
public class SelectRegionActivity extends BaseToolbarActivity {
    AppSettings activityHelper;
    private ClientProfileManager regionManager;
    /**
     * Reads the regions from regionManager, so the broadcast only signals that they are ready.
     */
    private final BroadcastReceiver regionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showRegions(regionManager.getRegions());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_region;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHelper = new AppSettings(getApplicationContext(), this);
        regionManager = new ClientProfileManager(getApplicationContext(), this);
        setLeftText(UiConfigHandler.getInstance().getValueOrDefault(getString(R.string.language_select_view_1)), getActionBarHeight());
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Registered before fetchRegions, so a reply broadcast sent right away is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(regionReceiver,
                new IntentFilter("com.galtevex.weyiandroid.customer.regionInfo"));
        regionManager.fetchRegions();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(regionReceiver);
        super.onDestroy();
    }

    /**
     * Each broadcast replaces the adapter and the click listener. Both get the same list, so a
     * tapped position maps to the region shown in that row.
     */
    private void showRegions(ArrayList regions) {
        ListView list = (ListView) findViewById(R.id.region_listview);
        list.setAdapter(new RegionAdapter(this, regions));
        list.setOnItemClickListener(new RegionItemClickListener(this, regions));
    }
}
