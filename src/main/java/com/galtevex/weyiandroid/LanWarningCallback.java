/*
 * Answers the no-languages warning from HomePrerequestCallback.onNoLanguages; neither confirm nor
 * cancel takes any action here.
 */
package com.galtevex.weyiandroid;

class LanWarningCallback implements ConfirmCallback {
    final HomePrerequestCallback owner;

    LanWarningCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
