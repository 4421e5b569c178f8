/*
 * Answers the network-issue warning from onForceUpdate when forceCancel is empty; neither confirm
 * nor cancel does anything here.
 */
package com.galtevex.weyiandroid;

class VersionUpdateCallback implements ConfirmCallback {
    final HomePrerequestCallback owner;

    VersionUpdateCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
