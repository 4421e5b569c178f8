package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.widgets.RefreshListener;

class CancelCallback implements RefreshListener {

    final ChatFragment fragment;

    CancelCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Pulling the list down loads the older blocks; without a session it does nothing.
        if (fragment.sessionManager != null) {
            fragment.sessionManager.loadMoreBlocks();
        }
    }
}
