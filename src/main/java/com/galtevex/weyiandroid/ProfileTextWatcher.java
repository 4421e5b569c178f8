/*
 * Refreshes the profile page's next button on every edit, by calling the activity's
 * updateNextButton from onTextChanged.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

class ProfileTextWatcher implements TextWatcher {

    final ProfileActivity activity;

    ProfileTextWatcher(ProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * Only onTextChanged matters here; this callback and afterTextChanged stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.updateNextButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
