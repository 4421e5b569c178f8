/*
 * Collapses the chat fragment's arrow options panel when the watched view gains focus: if the
 * panel is open it clears arrowVisible, restores the up-arrow icon and hides both icon layouts,
 * while losing focus changes nothing.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class InputFocusListener3 implements View.OnFocusChangeListener {

    final ChatFragment fragment;

    InputFocusListener3(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasWindowFocus) {
        if (hasWindowFocus && fragment.arrowVisible) {
            fragment.arrowVisible = false;
            fragment.optionsArrowButton.setBackgroundResource(R.drawable.ic_up_chat_arrow);
            fragment.iconButtonLayout.setVisibility(View.GONE);
            fragment.iconTextLayout.setVisibility(View.GONE);
        }
    }

}
