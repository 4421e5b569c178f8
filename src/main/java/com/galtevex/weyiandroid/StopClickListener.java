/*
 * Click listener whose every click asks the fragment to hide its options through hideOptions.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final TextChatFragment2 fragment;

    StopClickListener(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void onClick(View view) {

        fragment.hideOptions();

    }
}
