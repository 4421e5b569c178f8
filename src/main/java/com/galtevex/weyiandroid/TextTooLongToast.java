/*
 * Shows a long toast with the Text_too_long string, passed through
 * UiConfigHandler.getValueOrDefault; the holder's fragment must still have its activity and
 * resources, since both are read here.
 */
package com.galtevex.weyiandroid;

import android.widget.Toast;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class TextTooLongToast implements Runnable
{
	final ChatFragmentHolder holder;

	TextTooLongToast(ChatFragmentHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void run()
	{
		Toast.makeText(holder.fragment.getActivity(), UiConfigHandler.getInstance().getValueOrDefault(holder.fragment.getResources().getString(R.string.Text_too_long)), Toast.LENGTH_LONG).show();
	}
}
