/*
 * Click listener that passes each click, with the clicked view, straight to the fragment's
 * onArrowClick handler.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ArrowClickListener4 implements View.OnClickListener {
    final TextChatFragment2 fragment;

    ArrowClickListener4(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.onArrowClick(view);
    }
}
