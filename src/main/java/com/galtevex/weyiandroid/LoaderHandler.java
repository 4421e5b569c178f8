/*
 * Handles message code 4864, which ShowMessageTask queues with a delay, by having the fragment
 * dismiss its loader on the UI thread; other codes are ignored.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class LoaderHandler extends Handler{
	final ChatFragment fragment;
	LoaderHandler(ChatFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 4864) {
			// If the fragment is no longer attached to an activity, the message is dropped.
			if(fragment.getActivity() != null){
				fragment.getActivity().runOnUiThread(new LoaderHandlerRunnable(this));}
		}
	}

}
