package com.galtevex.weyiandroid;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

/**
 * Hides controls. For a text chat (holder) it runs on the UI thread and swaps the option and
 * microphone controls for the enter button; for a video call (fragment) it runs on a Timer thread
 * and posts the hiding of the control panel to the UI thread.
 */
class HideControlsTask extends TimerTask
{
	final ChatFragmentHolder holder;
	final VideoCallFragment fragment;

	HideControlsTask(ChatFragmentHolder holder)
	{
		this.holder = holder;
		this.fragment = null;
	}

	HideControlsTask(VideoCallFragment videoCallFragment)
	{
		this.holder = null;
		this.fragment = videoCallFragment;
	}

	@Override
	public void run()
	{
		if (fragment != null)
		{
			Activity activity = fragment.getActivity();
			if (activity != null)
				activity.runOnUiThread(new HideControlsRunnable(this));
			return;
		}
		// The visibility guard means repeated posts hide the controls once and call
		// hideOptionsArrow only once.
		if (holder.fragment.optionsArrowButton.getVisibility() != View.INVISIBLE)
		{
			holder.fragment.optionsArrowButton.setVisibility(View.INVISIBLE);
			holder.fragment.microphoneButton.setVisibility(View.GONE);
			holder.fragment.microphoneBackgroundButton.setVisibility(View.GONE);
			holder.fragment.enterButton.setVisibility(View.VISIBLE);

			holder.fragment.hideOptionsArrow();
		}
	}
}
