/*
 * On click, calls navigateBack on SelectLanguageActivity, the same action as
 * SelectLanguageClickListener.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SelectLanguageRetryListener implements View.OnClickListener {
    final SelectLanguageActivity activity;
    SelectLanguageRetryListener(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigateBack();
    }
}
