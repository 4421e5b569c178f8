package com.galtevex.weyiandroid;

import android.view.View;

class HideControlsTask implements Runnable
{
	final ChatFragmentHolder holder;

	HideControlsTask(ChatFragmentHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void run()
	{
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
