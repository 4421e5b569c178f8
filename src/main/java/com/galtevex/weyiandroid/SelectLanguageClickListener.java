/*
 * Click handler that calls navigateBack on SelectLanguageActivity; the clicked view is not used.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SelectLanguageClickListener implements View.OnClickListener {
    final SelectLanguageActivity activity;
    SelectLanguageClickListener(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.navigateBack();
    }
}
