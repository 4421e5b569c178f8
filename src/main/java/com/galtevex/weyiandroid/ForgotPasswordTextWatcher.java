/*
 * Keeps the forgot-password next button in step with the email field. When the field has text, the
 * button becomes clickable and dark blue; when it is empty, the button becomes unclickable and
 * light gray.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

import com.galtevex.weyiandroid.customer.R;

/**
 * Let next button clickable
 */
class ForgotPasswordTextWatcher implements TextWatcher {
    final ForgotPasswordActivity activity;
    ForgotPasswordTextWatcher(ForgotPasswordActivity forgotPasswordActivity) {
        activity = forgotPasswordActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field directly rather than s, so the whole current content is checked; a field
        // holding only spaces counts as non-empty and enables the button.
        if(!activity.emailField.getText().toString().isEmpty()) {
            activity.nextButton.setClickable(true);
            activity.setButtonColor(activity.nextButton,
                    activity.getResources().getColor(R.color.theme_darkblue));
        }else{
            activity.nextButton.setClickable(false);
            activity.setButtonColor(activity.nextButton,
                    activity.getResources().getColor(R.color.lightgray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
