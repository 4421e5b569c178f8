/*
 * Runnable that tells the fragment's chat adapter its data changed, so the list redraws its rows.
 */
package com.galtevex.weyiandroid;

class ChatAdapterRefresher implements Runnable {
    final TextChatFragment2 fragment;

    ChatAdapterRefresher(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        fragment.chatAdapter.notifyDataSetChanged();
    }
}
