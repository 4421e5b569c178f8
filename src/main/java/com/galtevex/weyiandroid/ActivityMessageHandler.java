/*
 * Handler that acts only on messages whose what is 4864, running ActivityRefreshRunnable on the
 * owning fragment's UI thread to refresh it.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class ActivityMessageHandler extends Handler {
    final TextChatDialogFragment owner;

    ActivityMessageHandler(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other codes are dropped, and so is this one once the fragment has no activity, which
        // keeps getActivity() from being dereferenced as null.
        if (msg.what == 4864 && owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new ActivityRefreshRunnable(this));
        }
    }
}
