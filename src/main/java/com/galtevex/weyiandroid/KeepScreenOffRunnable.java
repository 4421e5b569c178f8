/*
 * Clears FLAG_KEEP_SCREEN_ON on the host activity's window, removing the flag
 * ShowTextFragmentRunnable adds, so the screen can turn off again.
 */
package com.galtevex.weyiandroid;

import android.view.WindowManager;

class KeepScreenOffRunnable implements Runnable {
    final TextChatDialogFragment owner;

    KeepScreenOffRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
