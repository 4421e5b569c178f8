/*
 * Runs once sendFeedback reports done. It opens SuccessDialogActivity with the feedback success
 * text and finishes the feedback screen, so going back does not land on it again.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.VoidListener;

/**
 * After feedback submitted, show a success message.
 */
class FeedbackSubmitCallback implements VoidListener {
    final FeedbackSubmitListener parent;
    FeedbackSubmitCallback(FeedbackSubmitListener feedbackSubmitListener) {
        parent = feedbackSubmitListener;
    }

    @Override
    public void onDone() {
        Intent intent = new Intent(parent.activity.context, SuccessDialogActivity.class);
        // The text travels under the extra key "1007", so the success screen must read that same
        // key.
        intent.putExtra("1007", parent.activity.getResources()
                .getString(R.string.feedback_success_msg));
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }
}
