package com.galtevex.weyiandroid;

/**
 * Told when the payment fragment is closed or cancelled.
 */
public interface PaymentLifecycleListener {
    void dismissPaymentFragment();

    void onPaymentCancelled();
}
