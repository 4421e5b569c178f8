/*
 * Runnable that dims the fragment's enter button to half opacity and disables it, the reverse of
 * ButtonEnabler.
 */
package com.galtevex.weyiandroid;

class ButtonDisabler implements Runnable {
    final TextChatFragment2 fragment;

    ButtonDisabler(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        fragment.enterButtonView.setAlpha(0.5f);
        fragment.enterButtonView.setEnabled(false);
    }
}
