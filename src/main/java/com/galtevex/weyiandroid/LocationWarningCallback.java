/*
 * Answers the location warning from onLocationFallback. Confirming shows progress again and
 * continues startup without a location by sending the language request; cancelling does nothing.
 */
package com.galtevex.weyiandroid;

class LocationWarningCallback implements ConfirmCallback {
    final HomePrerequestCallback owner;

    LocationWarningCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onConfirm() {
        owner.owner.showProgress();
        owner.owner.interpreterSession.sendLanguageForService();
    }

    @Override
    public void onCancel() {

    }
}
