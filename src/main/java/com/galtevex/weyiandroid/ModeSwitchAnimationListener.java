package com.galtevex.weyiandroid;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.galtevex.weyiandroid.customer.R;

class ModeSwitchAnimationListener implements Animation.AnimationListener {
    final TextChatFragment2 fragment;
    final Button button;

    ModeSwitchAnimationListener(TextChatFragment2 outer, Button button) {
        this.fragment = outer;
        this.button = button;
    }

    /**
     * The tapped button is hidden (View.GONE). GCButton sets mode "GC" and any other button
     * sets "DT".
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        this.button.setVisibility(View.GONE);
        if (this.button.getId() == R.id.GCButton) {
            fragment.modeTopButton.setText(this.button.getText());
            fragment.chatSession.setMode("GC");
        } else {
            fragment.modeTopButton.setText(this.button.getText());
            fragment.chatSession.setMode("DT");
        }

        fragment.modeView.setVisibility(View.GONE);
        // Focus moves to the text box first because the keyboard attaches to the focused view.
        fragment.chatText.requestFocus();
        ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fragment.chatText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
