/*
 * Opens the text chat dialog for a new, empty text, on the UI thread. It keeps the screen on. Only
 * when the activity has no chat dialog, or its dialog is hidden, does it build a new
 * TextChatDialogFragment that shares the static connection, is marked connected and reports back
 * to this list fragment as chatPanel.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import org.json.JSONObject;

class ShowNewTextDialogTask implements Runnable {
    final DptTextListFragment fragment;

    ShowNewTextDialogTask(DptTextListFragment context) {
        this.fragment = context;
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
            // Marked connected and given an empty JSONObject, unlike ShowTextDialogTask, which
            // passes the tapped block and false.
            fragment.mainActivity.textChatDialog.isConnected = true;
            fragment.mainActivity.textChatDialog.needsReconnect = false;
            fragment.mainActivity.textChatDialog.textBlock = new JSONObject();
            fragment.mainActivity.textChatDialog.mainActivity = fragment.mainActivity;
            fragment.mainActivity.textChatDialog.chatPanel = fragment.self;
            fragment.mainActivity.textChatDialog.context = fragment.getActivity().getApplicationContext();

            // Show the call chat window dialog
            FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added under the tag Text with state loss allowed, so it can be shown even after the
            // activity has saved its state.
            if (!fragment.mainActivity.textChatDialog.isAdded()) {
                transaction.add(fragment.mainActivity.textChatDialog, "Text");
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
