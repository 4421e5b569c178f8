/*
 * Handles the back key on the chat dialog: it clears keep-screen-on, trims the chat history to its
 * newest entries and dismisses. Every back press is consumed, even when the fragment is not
 * showing.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;

class BackKeyListener4 implements DialogInterface.OnKeyListener {

    BackKeyListener4(ChatFragment chatFragment) {
        dialog = chatFragment;
    }

    final ChatFragment dialog;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                         KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        if (dialog.isVisible() && dialog.isAdded() && dialog.getActivity() != null) {
            dialog.getActivity().runOnUiThread(new ClearDialogKeepAwakeTask(this));
            // Both counters start at the last index. With 20 items, total and start are both 19,
            // so the loop gathers indexes 19 down to 9 (19 − 9 = 10): eleven messages, newest
            // first.
            int total = dialog.chatAdapter.getCount() - 1;
            int start = dialog.chatAdapter.getCount() - 1;
            // With eleven or fewer items (last index up to 10), the dialog just closes, with no
            // trimming of session blocks and no refresh.
            if (total <= 10) {
                dialog.dismissAllowingStateLoss();
                return true;
            }
            // keep only the most recent messages
            ArrayList<com.galtevex.weyiandroid.model.MessageItem> list = new ArrayList<com.galtevex.weyiandroid.model.MessageItem>();
            while ((((total - start <= 10) && (start >= 0)))) {
                list.add((com.galtevex.weyiandroid.model.MessageItem) dialog.chatAdapter.items.get(start));
                start--;
            }
            dialog.chatAdapter.clear();
            dialog.chatAdapter.items.clear();
            // Re-adding in reverse puts the kept messages back in oldest-to-newest order.
            for (int i = list.size() - 1; i >= 0; i--) {
                dialog.chatAdapter.addItem(list.get(i));
            }
            if (dialog.sessionManager != null) {
                dialog.sessionManager.trimBlocks();
            }
            dialog.refreshAdapter();
            dialog.dismissAllowingStateLoss();
        }
        return true;

    }
}
