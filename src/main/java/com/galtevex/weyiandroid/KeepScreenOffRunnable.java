package com.galtevex.weyiandroid;

/**
 * Clears the keep-screen-on flag that ShowTextFragmentRunnable adds, so the screen can time out
 * again.
 */
class KeepScreenOffRunnable implements Runnable {
    final TextChatDialogFragment owner;

    KeepScreenOffRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 128 = FLAG_KEEP_SCREEN_ON
        owner.getActivity().getWindow().clearFlags(128);
    }
}
