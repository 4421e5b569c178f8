/*
 * Handles the reply to a deposit order request. Progress is hidden once a response code of 100 or
 * more arrives. A 403 shows the session-expired notice; any other reply closes the payment dialog
 * and opens an alert with the order's text. Transport errors are only logged.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.ResponseListener;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import org.json.JSONObject;

/**
 * Handles the reply of Client/Deposit/InitialOrder. An order made goes to the pay app; none is
 * installed here, so the order stays unpaid and the user is told so.
 */
class WechatOrderCallback implements ResponseListener {
    final DepositPackagesActivity activity;

    WechatOrderCallback(DepositPackagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponseCode(int responseCode) {
        if (responseCode >= 100) {
            activity.hideProgress();
        }
    }

    @Override
    public void onResponse(int responseCode, String response) {
        // Returns before dismissPaymentFragment, so the payment dialog stays open behind the
        // notice.
        if (responseCode == 403) {
            activity.showSessionExpired();
            return;
        }
        activity.dismissPaymentFragment();
        String message;
        try {
            JSONObject obj = new JSONObject(response);
            // A missing or JSON-null Description yields the order line; for example,
            // {"OrderId":"42"} gives "Order 42: unpaid", and a missing OrderId gives "Order :
            // unpaid".
            message = obj.isNull("Description") ? "Order " + obj.optString("OrderId") + ": unpaid" : obj.getString("Description");
        } catch (Exception e) {
            message = UiConfigHandler.getInstance().getValueOrDefault(activity.getResources().getString(R.string.unknown_error));
        }
        Intent i = new Intent(activity, AlertDialogActivity.class);
        i.putExtra("1001", message);
        activity.startActivity(i);
    }

    @Override
    public void onError(String message) {
        // Leaves the progress indicator and the payment dialog as they are.
        FileLogger.getInstance().log("Deposit order failed: " + message, 'e', "Weyi-DepositOrder", true);
    }
}
