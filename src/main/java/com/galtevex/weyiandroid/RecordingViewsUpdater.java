/*
 * Runs on the UI thread at the start of a press, showing the volume view and imageView2 and hiding
 * the countdown text.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RecordingViewsUpdater implements Runnable
{
	final MicrophoneTouchListener parent;

	RecordingViewsUpdater(MicrophoneTouchListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		parent.fragment.volumeView.setVisibility(View.VISIBLE);
		parent.fragment.imageView2.setVisibility(View.VISIBLE);
		parent.fragment.audioCountdownText.setVisibility(View.GONE);
	}
}
