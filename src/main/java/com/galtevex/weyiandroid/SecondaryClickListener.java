/*
 * Click listener that hands every click, with its view, to the fragment's onGalleryClick handler.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
    final TextChatFragment2 fragment;

    SecondaryClickListener(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {
        fragment.onGalleryClick(view);
    }
}
