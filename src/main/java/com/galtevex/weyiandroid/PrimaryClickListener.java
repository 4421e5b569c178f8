/*
 * Click listener that hands every click, with its view, to the fragment's onCameraClick handler.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {
    final TextChatFragment2 fragment;

    PrimaryClickListener(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.onCameraClick(view);
    }
}
