/*
 * On every text change, re-runs RequestResetPasswordActivity's onPrepareOptionsMenu with its
 * stored menu so the menu follows the entered text; the before and after callbacks do nothing.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class RequestResetPasswordTextWatcher implements TextWatcher {
    final RequestResetPasswordActivity activity;
    RequestResetPasswordTextWatcher(RequestResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.onPrepareOptionsMenu(activity.optionsMenu);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
