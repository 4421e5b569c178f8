/*
 * Receives ChatSession events for the text list and turns them into UI changes on
 * DptTextListFragment. Loaded blocks go to onBlocksLoaded, and an error message shows the network
 * banner. Fatal errors, finishes and loads hide the banner, and every other callback does nothing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.DptManagerListener;
import com.galtevex.weyiandroid.libs.TextBlock2;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.util.ArrayList;

import org.json.JSONObject;

class TextListLoadListener implements DptManagerListener {
    final DptTextListFragment fragment;

    TextListLoadListener(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onTextAdded(String textMessage) {

    }

    @Override
    public void onBlocksLoaded(ArrayList activeList) {
        // Records loader.queryId in lastPosition, then picks the empty view or the list. The empty
        // layout shows only when both the adapter and the batch are empty. Example: zero rows
        // shown and an empty batch give the instruction text, while an empty batch with rows
        // already shown keeps the list visible and passes the batch to applyTextList.
        this.fragment.hideNetworkIssue();
        fragment.lastPosition = fragment.loader.queryId;

        if(fragment.adapter.isEmpty() && (activeList.isEmpty() || activeList.size() <= 0)) {
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyLayout.setVisibility(View.VISIBLE);

            fragment.emptyText.setText(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources()
                    .getString(R.string.dpt_intruction)));
        } else {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.emptyLayout.setVisibility(View.GONE);
            fragment.applyTextList(activeList);
        }
    }

    @Override
    public void onListUpdated(ArrayList activeList) {

    }

    @Override
    public void onBlockAdded(TextBlock2 text) {

    }

    @Override
    public void onBlockUpdated(TextBlock2 text) {

    }

    @Override
    public void onBlockChanged(TextBlock2 text) {

    }

    @Override
    public void onBlockFailed(TextBlock2 text) {

    }

    @Override
    public void onBlockCompleted(TextBlock2 text) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onWarning(String warning) {

    }

    @Override
    public void onFailure(String failure) {

    }

    @Override
    public void onErrorMessage(String errorMessage) {
        // Shows the banner but leaves the list as it is.
        this.fragment.showNetworkIssue();
    }

    @Override
    public void onJsonReceived(JSONObject message) { }

    @Override
    public void onFatalError(String errorMessage) {
        // The OK dialog appears only when the adapter holds no rows; with rows on screen, a fatal
        // error just hides the banner.
        this.fragment.hideNetworkIssue();

        if(fragment.adapter.isEmpty()) {
            fragment.mainActivity.showOkDialog(UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.warning_title)),
                    UiConfigHandler.getInstance().getValueOrDefault(fragment.getResources().getString(R.string.unknown_error)),
                    new ErrorDialogListener(this));
        }
    }

    @Override
    public void onFinished() {
        // A finished session clears any network banner.
        this.fragment.hideNetworkIssue();
    }

    @Override
    public void onReset() {
    }
}
