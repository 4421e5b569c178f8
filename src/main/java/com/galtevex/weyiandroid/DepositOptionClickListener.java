/*
 * Opens the payment step for a tapped deposit package, handing the tapped row's item to the owning
 * activity as the chosen PaymentOption.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

import com.galtevex.weyiandroid.model.PaymentOption;

/**
 * Opens the payment fragment for the tapped deposit package option.
 */
class DepositOptionClickListener implements AdapterView.OnItemClickListener {
    final DepositPackagesActivity activity;

    DepositOptionClickListener(DepositPackagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because DepositResultReceiver backs this list with an ArrayAdapter over
        // the loader's deposit options, so position 2 yields the third option.
        activity.showPaymentFragment((PaymentOption) parent.getItemAtPosition(position));
    }
}
