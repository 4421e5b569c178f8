/*
 * Opens the text chat dialog for a tapped list row, on the UI thread. After turning on
 * keep-screen-on, it creates a new TextChatDialogFragment only when none is visible. It hands the
 * dialog the static connection, the selected block and this list fragment as chatPanel, and marks
 * it not connected.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import org.json.JSONObject;

class ShowTextDialogTask implements Runnable {
    final DptTextListFragment fragment;
    final JSONObject text;

    ShowTextDialogTask(DptTextListFragment main, JSONObject selectedText) {
        this.fragment = main;
        this.text = selectedText;
    }

    @Override
    public void run() {
        fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only open a chat dialog when none is visible
        if(fragment.mainActivity.textChatDialog == null || !fragment.mainActivity.textChatDialog.isVisible()) {
            //This instance of the DialogFragment doesn't exist or isn't visible. So
            //create a new instance.
            fragment.mainActivity.textChatDialog = new TextChatDialogFragment();
            fragment.mainActivity.textChatDialog.connection = DptTextListFragment.connection;
            // isConnected is false here, while the new-text path sets true; needsReconnect is
            // false in both.
            fragment.mainActivity.textChatDialog.isConnected = false;
            fragment.mainActivity.textChatDialog.needsReconnect = false;
            fragment.mainActivity.textChatDialog.textBlock = this.text;
            fragment.mainActivity.textChatDialog.mainActivity = fragment.mainActivity;
            fragment.mainActivity.textChatDialog.chatPanel = fragment.self;
            fragment.mainActivity.textChatDialog.context = fragment.getActivity().getApplicationContext();

            // Show the call chat window dialog
            FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (!fragment.mainActivity.textChatDialog.isAdded()) {
                // Added under the tag Text and committed allowing state loss, so it also works
                // after the activity has saved its state.
                transaction.add(fragment.mainActivity.textChatDialog, "Text");
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
