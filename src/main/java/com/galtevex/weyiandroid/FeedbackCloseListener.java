/*
 * Finishes FeedbackActivity when its close view is clicked, leaving the screen without sending
 * anything.
 */
package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Close feedback activity.
 */
class FeedbackCloseListener implements View.OnClickListener {
    final FeedbackActivity activity;
    FeedbackCloseListener(FeedbackActivity feedbackActivity) {
        activity = feedbackActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
