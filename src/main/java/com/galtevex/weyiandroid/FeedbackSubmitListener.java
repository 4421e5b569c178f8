/*
 * On click, sends the feedback field's current text through the activity's feedbackManager. It
 * passes a FeedbackSubmitCallback holding this listener, so the callback can reach the activity
 * afterwards.
 */
package com.galtevex.weyiandroid;

import android.view.View;

/**
 * Click send button
 */
class FeedbackSubmitListener implements View.OnClickListener {
    final FeedbackActivity activity;
    FeedbackSubmitListener(FeedbackActivity feedbackActivity) {
        activity = feedbackActivity;
    }

    @Override
    public void onClick(View v) {
        activity.feedbackManager.sendFeedback(activity.feedbackField.getText().toString(),
        new FeedbackSubmitCallback(this));
    }
}
