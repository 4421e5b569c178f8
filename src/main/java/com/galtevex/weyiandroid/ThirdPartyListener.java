/*
 * Callbacks the host activity of ThirdPartyBindingDialog must implement, one for each button.
 */
package com.galtevex.weyiandroid;

public interface ThirdPartyListener {
    void onFacebookLogin();
    void onTwitterLogin();
    void onInstagramLogin();
    void onWeChatLogin();
    void onCancelThirdParty();
}
