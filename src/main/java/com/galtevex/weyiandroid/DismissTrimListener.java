/*
 * Click counterpart of BackKeyListener4: it clears keep-screen-on, keeps the last eleven chat
 * items, trims session blocks, refreshes and dismisses. Nothing happens unless the fragment is
 * visible, added and attached.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.model.MessageItem;

import java.util.ArrayList;

class DismissTrimListener implements View.OnClickListener {

    DismissTrimListener(ChatFragment chatFragment) {
        dialog = chatFragment;
    }

    final ChatFragment dialog;

    @Override
    public void onClick(View v) {
        if (dialog.isVisible() && dialog.isAdded() && dialog.getActivity() != null) {
            dialog.getActivity().runOnUiThread(new ScreenFlagClearer(this));
            // With 15 items both counters are 14, so the loop collects indexes 14 down to 4 (14 −
            // 4 = 10), newest first.
            int total = dialog.chatAdapter.getCount() - 1;
            int start = dialog.chatAdapter.getCount() - 1;
            // Eleven or fewer items just close the dialog, with no trimming and no refresh.
            if (total <= 10) {
                dialog.dismissAllowingStateLoss();
                return;
            }
            // keep only the most recent messages
            ArrayList<MessageItem> list = new ArrayList<MessageItem>();
            while ((((total - start <= 10) && (start >= 0)))) {
                list.add((MessageItem) dialog.chatAdapter.items.get(start));
                start--;
            }
            dialog.chatAdapter.clear();
            dialog.chatAdapter.items.clear();
            for (int i = list.size() - 1; i >= 0; i--) {
                dialog.chatAdapter.addItem(list.get(i));
            }
            if (dialog.sessionManager != null) {
                dialog.sessionManager.trimBlocks();
            }
            dialog.refreshAdapter();
            dialog.dismissAllowingStateLoss();
        }
    }
}
