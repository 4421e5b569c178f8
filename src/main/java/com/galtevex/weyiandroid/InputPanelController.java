package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the machine-translation input: typed text swaps the microphone for the enter button,
 * empty text swaps it back, and reaching the 140 character cap shows the too-long toast.
 */
class InputPanelController implements TextWatcher {

    final ChatFragment fragment;

    InputPanelController(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(s.length() > 0 ? new PanelHider(this) : new PanelShower(this));
        if (s.length() >= 140) fragment.getActivity().runOnUiThread(new TextTooLongToast2(this));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
