package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.galtevex.weyiandroid.model.MessageItem;

import java.util.ArrayList;

/**
 * Back handling for the chat history dialog. It trims the history to the latest messages and
 * closes the dialog.
 */
class HistoryBackKeyListener implements DialogInterface.OnKeyListener {
    final TextChatFragment owner;

    HistoryBackKeyListener(TextChatFragment fragment) {
        owner = fragment;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is always consumed, even when the fragment is not visible and nothing else happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (owner.isVisible() && owner.isAdded() && owner.getActivity() != null) {
                owner.getActivity().runOnUiThread(new ClearWindowFlagRunnable(this));
                final int latestHistoryIndex = owner.adapter.getCount() - 1;
                int i = owner.adapter.getCount() - 1;
                // With 11 or fewer messages there is nothing to trim; the history is kept as it is.
                if (latestHistoryIndex <= 10) {
                    owner.updateLanguageLabels();
                    owner.dismissAllowingStateLoss();
                    return true;
                }
                // Keep only the latest messages, restored in their original order
                ArrayList<MessageItem> latestMessageItems = new ArrayList<MessageItem>();
                // Keeps indexes latest-10 through latest, which is 11 messages. For example, with
                // 20 messages, indexes 9 to 19 are kept. They are collected newest first.
                while (latestHistoryIndex - i <= 10 &&
                        i >= 0) {
                    latestMessageItems.add((MessageItem) owner.adapter.items.get(i));
                    i--;
                }
                // The adapter and its items list are both emptied so the two stay in step.
                owner.adapter.clear();
                owner.adapter.items.clear();
                // Adds the kept messages back in reverse collection order, which is oldest first.
                for (i = latestMessageItems.size() - 1; i >= 0; i--) {
                    owner.adapter.addItem(latestMessageItems.get(i));
                }
                if (owner.chatSession != null) {
                    owner.chatSession.trimBlocks();
                }
                owner.updateLanguageLabels();
                owner.dismissAllowingStateLoss();
            }
            return true;
        } else {
            return false;
        }
    }
}
