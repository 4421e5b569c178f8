/*
 * Hides the clip's redView marker; it runs on the UI thread and needs rootView, which addTo sets
 * when it inflates the layout.
 */
package com.galtevex.weyiandroid.chat;

import android.view.View;
import android.widget.LinearLayout;

import com.galtevex.weyiandroid.customer.R;

class RedViewHider implements Runnable {
	final AudioChatFile audioFile;

	RedViewHider(AudioChatFile audioFile) {
		this.audioFile = audioFile;
	}

	public void run() {
		((LinearLayout)audioFile.rootView.findViewById(R.id.redView)).setVisibility(View.INVISIBLE);
	}
}
