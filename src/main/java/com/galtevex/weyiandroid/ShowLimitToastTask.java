/*
 * Shows a long toast with the audio over-limit text. The text is the string resource passed
 * through UiConfigHandler.getValueOrDefault.
 */
package com.galtevex.weyiandroid;

import android.widget.Toast;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ShowLimitToastTask implements Runnable
{
	final RecordCountDownTimer owner;
	
	ShowLimitToastTask(RecordCountDownTimer owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		Toast.makeText(owner.owner.getActivity(), UiConfigHandler.getInstance().getValueOrDefault(owner.owner.getResources().getString(R.string.audio_exceed_limitation)), Toast.LENGTH_LONG).show();
	}
}
