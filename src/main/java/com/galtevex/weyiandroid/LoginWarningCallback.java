/*
 * Answers the login warning shown after logout in onReauthenticate. Cancelling starts a fresh
 * HomeActivity and finishes the current one; confirming does nothing here.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

class LoginWarningCallback implements ConfirmCallback {
    final HomePrerequestCallback owner;

    LoginWarningCallback(HomePrerequestCallback homePrerequestCallback) {
        owner = homePrerequestCallback;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        Intent intent = new Intent(owner.owner, HomeActivity.class);
        owner.owner.startActivity(intent);
        owner.owner.finish();
    }
}
