/*
 * On every text change in the feedback field, re-runs the activity's onPrepareOptionsMenu so the
 * menu is reworked for the new text; the before and after hooks do nothing.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Set send button of feedback activity as clickable.
 */
class FeedbackTextWatcher implements TextWatcher {

    final FeedbackActivity activity;

    FeedbackTextWatcher(FeedbackActivity feedbackActivity) {
        activity = feedbackActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // activity.menu is passed exactly as stored, so it needs to hold the created menu for this
        // call to have an effect.
        activity.onPrepareOptionsMenu(activity.menu);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
