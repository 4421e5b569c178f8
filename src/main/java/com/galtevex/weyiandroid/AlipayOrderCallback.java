package com.galtevex.weyiandroid;

/**
 * Handles the reply of an Alipay order like a Wechat one: no pay app here, so it stays unpaid.
 */
class AlipayOrderCallback extends WechatOrderCallback {
    AlipayOrderCallback(DepositPackagesActivity activity) {
        super(activity);
    }
}
