/*
 * Click listener that shows the fragment's connection error through showConnectionError on every
 * click.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class FragmentClickListener implements View.OnClickListener
{
	final TextChatFragment fragment;

	FragmentClickListener(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void onClick(View v)
	{
		fragment.showConnectionError();
	}
}
