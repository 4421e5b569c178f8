package com.galtevex.weyiandroid.libs;

/**
 * The deposit screen as the payment fragment and the loader see it: start an order with a pay
 * method, or report an expired session.
 */
public interface PaymentCallback {
    void payWithWechat();

    void payWithAlipay();

    void showSessionExpired();
}
