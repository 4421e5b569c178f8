/*
 * Runnable that restores the fragment's enter button to full opacity and re-enables it, the
 * reverse of ButtonDisabler.
 */
package com.galtevex.weyiandroid;

class ButtonEnabler implements Runnable {
    final TextChatFragment2 fragment;

    ButtonEnabler(TextChatFragment2 outer) {
        this.fragment = outer;
    }

    @Override
    public void run() {
        fragment.enterButtonView.setAlpha(1.0F);
        fragment.enterButtonView.setEnabled(true);
    }
}
