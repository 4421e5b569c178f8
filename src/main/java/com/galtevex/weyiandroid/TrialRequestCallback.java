/*
 * Answers the warning shown by onMessage when the trial request is refused; neither confirm nor
 * cancel does anything here.
 */
package com.galtevex.weyiandroid;

class TrialRequestCallback implements ConfirmCallback {
    final HomePrerequestCallback owner;

    TrialRequestCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
