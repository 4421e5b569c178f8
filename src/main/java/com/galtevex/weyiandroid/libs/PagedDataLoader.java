/*
 * Serves the deposit and history screens. Each load sends a GET through AppSettings with its own
 * PageListener, which remembers the broadcast names and the page that was asked for. The listener
 * parses a JSON array into depositOptions or transactions and broadcasts success. A null reply, a
 * 403, an error body or a parse failure broadcasts the failure action instead, after an alert
 * where one applies. State is kept in public fields that the screens read after the broadcast.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.PaymentOption;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the deposit package options and the transaction history page by page, and tells the
 * screens by local broadcast. A history page of pageSize entries means more may follow.
 */
public class PagedDataLoader {
    static final String PREFIX = "com.galtevex.weyiandroid.customer.";
    /**
     * Next history page to ask for. It advances only when a page has loaded successfully.
     */
    public int pageIndex = 0;
    public final int pageSize = 10;
    /**
     * When set, a 403 is passed to it. Otherwise an alert about logging in is shown.
     */
    public PaymentCallback callback;
    /**
     * True until a page comes back shorter than pageSize.
     */
    public boolean morePages = true;
    public ArrayList<PaymentOption> depositOptions = new ArrayList<>();
    public ArrayList<JSONObject> transactions = new ArrayList<>();
    private final Context context;
    private final AppSettings apiClient;

    public PagedDataLoader(Context context, Activity activity) {
        this.context = context;
        this.apiClient = new AppSettings(context, activity);
    }

    public void loadDepositPackages() {
        apiClient.sendGetRequest(new PageListener("DEPOSITPACKAGERETRIEVED", "DEPOSITPACKAGERETRIEVEFAILED", -1), "Client/Deposit/Package");
    }

    public void loadTransactionHistory() {
        int page = pageIndex;
        // Page 0 broadcasts a first-load action, and later pages broadcast an update action, so
        // the screen can tell a refresh from a further page.
        apiClient.sendGetRequest(new PageListener(page == 0 ? "TRANSACTIONHISTORYRETRIEVED" : "TRANSACTIONHISTORYRETRIEVEDUPDATE",
                "TRANSACTIONHISTORYRETRIEVEFAILED", page), "Client/Transaction/History?pageIndex=" + page + "&pageSize=" + pageSize);
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(PREFIX + action));
    }

    private void alert(String message, boolean loginWarning) {
        // Opens AlertDialogActivity from a non-activity context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The extras carry the message and whether this is a login
        // warning.
        Intent i = new Intent(context, AlertDialogActivity.class);
        i.putExtra("1001", message);
        i.putExtra("1015", loginWarning);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /** page is -1 for the deposit packages, else the history page asked for. */
    private class PageListener implements ResponseListener {
        final String success, failure;
        final int page;

        PageListener(String success, String failure, int page) {
            this.success = success;
            this.failure = failure;
            this.page = page;
        }

        @Override
        public void onResponseCode(int responseCode) {
        }

        @Override
        public void onResponse(int responseCode, String response) {
            try {
                // A null reply is treated as a connection failure.
                if (response == null) {
                    alert(context.getResources().getString(R.string.error_msg_connection_failed), false);
                } else if (responseCode == 403) {
                    if (callback != null) {
                        callback.showSessionExpired();
                    } else {
                        alert(UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.login_warning)), true);
                    }
                } else if (responseCode < 300 && response.trim().startsWith("[")) {
                    JSONArray array = new JSONArray(response);
                    if (page < 0) {
                        // Replaced, not appended, so each load holds only the latest package list.
                        depositOptions = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            depositOptions.add(new PaymentOption(o.getInt("DepositPackageOptionId"), o.optString("Name"), o.optString("Price")));
                        }
                    } else {
                        ArrayList<JSONObject> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                        // Holds only the latest page. Earlier pages are not kept here.
                        transactions = list;
                        // For example, with pageSize 10, a page of 10 entries leaves morePages
                        // true, while a page of 7 sets it false.
                        morePages = list.size() >= pageSize;
                        // Uses the page that was asked for, so the next request is page + 1.
                        pageIndex = page + 1;
                    }
                    broadcast(success);
                    // Returns so that the failure broadcast below is skipped on success.
                    return;
                } else {
                    JSONObject obj = new JSONObject(response);
                    // Shows the service's Description when the body has one, and a generic error
                    // text otherwise.
                    alert(obj.optString("Description", UiConfigHandler.getInstance().getValueOrDefault(context.getResources().getString(R.string.unknown_error))), false);
                }
            } catch (Exception e) {
                FileLogger.getInstance().log("Paged load failed: " + e, 'e', "Weyi-PagedDataLoader", true);
            }
            // Sent after every path that did not return early, including null replies, 403s, error
            // bodies and exceptions.
            broadcast(failure);
        }

        @Override
        public void onError(String result) {
            // A transport error is only logged. No broadcast goes out, so the screens hear of it
            // only through their own timeouts.
            FileLogger.getInstance().log("Paged load failed: " + result, 'e', "Weyi-PagedDataLoader", true);
        }
    }
}
