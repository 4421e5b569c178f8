/*
 * Answers the content-load warning from HomePrerequestCallback.onLoadError; neither confirm nor
 * cancel runs any follow-up here.
 */
package com.galtevex.weyiandroid;

class ContentWarningCallback implements ConfirmCallback {
    final HomePrerequestCallback owner;

    ContentWarningCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
