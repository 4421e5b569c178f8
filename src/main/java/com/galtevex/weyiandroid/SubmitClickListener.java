/*
 * Click handler for the verification activity's submit button; it calls onSubmitClick with the
 * activity's content root view, not the button that was clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SubmitClickListener implements View.OnClickListener{
    final CodeVerificationActivity activity;

    SubmitClickListener(CodeVerificationActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.onSubmitClick(activity.findViewById(android.R.id.content));
    }
}
