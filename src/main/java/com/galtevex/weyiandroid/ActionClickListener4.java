/*
 * Click listener that sends the fragment's message through sendMessage on every click, whichever
 * view was clicked.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ActionClickListener4 implements View.OnClickListener {
    final TextChatFragment2 fragment;

    ActionClickListener4(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.sendMessage();
    }
}
