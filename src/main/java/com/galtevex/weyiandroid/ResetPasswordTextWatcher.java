/*
 * On every text change, re-runs ResetPasswordActivity's onPrepareOptionsMenu with its stored menu
 * so the menu follows the password fields; the before and after callbacks do nothing.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPasswordTextWatcher implements TextWatcher {
    final ResetPasswordActivity activity;
    ResetPasswordTextWatcher(ResetPasswordActivity activity) {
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
