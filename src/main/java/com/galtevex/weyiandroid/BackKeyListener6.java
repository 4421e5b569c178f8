/*
 * Dialog key listener that consumes the Back key by returning true, so Back does not dismiss the
 * dialog, while every other key passes through.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener6 implements DialogInterface.OnKeyListener
{
	final TextChatFragment2 chatScreen;

	BackKeyListener6(TextChatFragment2 homeScreenIn)
	{
		chatScreen = homeScreenIn;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return false;
	}
}
