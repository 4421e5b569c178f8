/*
 * Starts a Facebook login for the register screen's activity, requesting public profile and email
 * read permissions.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.facebook.login.LoginManager;

import java.util.Arrays;

class RegisterFacebookClickListener implements View.OnClickListener {

    final RegisterActivity activity;

    RegisterFacebookClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginManager.getInstance().logInWithReadPermissions(activity.activity, Arrays.asList("public_profile", "email"));
    }
}
