package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.widgets.CancelListener;

class CancelCallback implements CancelListener {

    final ChatFragment fragment;

    CancelCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
        // chatSession may be null when no session exists; cancelling then does nothing.
        if (fragment.chatSession != null) {
            fragment.chatSession.cancel();
        }
    }
}
