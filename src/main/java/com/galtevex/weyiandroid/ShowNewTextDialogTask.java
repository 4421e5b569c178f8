package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import org.json.JSONObject;

/**
 * Same as ShowTextDialogTask, but for a new text: the block is an empty JSONObject and the chat
 * starts with isConnected true.
 */
class ShowNewTextDialogTask implements Runnable {
    final DptTextListFragment fragment;

    ShowNewTextDialogTask(DptTextListFragment context) {
        this.fragment = context;
    }

    @Override
    public void run() {
        fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only open a chat dialog when none is visible
        if(fragment.mainActivity.chatFragment == null || !fragment.mainActivity.chatFragment.isVisible()) {
            //This instance of the DialogFragment doesn't exist or isn't visible. So
            //create a new instance.
            fragment.mainActivity.chatFragment = new TextChatDialogFragment();
            fragment.mainActivity.chatFragment.connection = DptTextListFragment.connection;
            fragment.mainActivity.chatFragment.isConnected = true;
            fragment.mainActivity.chatFragment.needsReconnect = false;
            fragment.mainActivity.chatFragment.textBlock = new JSONObject();
            fragment.mainActivity.chatFragment.mainActivity = fragment.mainActivity;
            fragment.mainActivity.chatFragment.chatPanel = fragment.self;
            fragment.mainActivity.chatFragment.chatContext = fragment.getActivity().getApplicationContext();

            // Show the call chat window dialog
            FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Always true for the fresh instance; state loss is allowed so the commit works after
            // state is saved.
            if (!fragment.mainActivity.chatFragment.isAdded()) {
                transaction.add(fragment.mainActivity.chatFragment, "Text");
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
