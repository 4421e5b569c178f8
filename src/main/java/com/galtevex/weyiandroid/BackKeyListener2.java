/*
 * Turns the back key on a dialog into a closeChat call on the owning dialog fragment.
 */
package com.galtevex.weyiandroid;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener2 implements DialogInterface.OnKeyListener
{
	final TextChatDialogFragment owner;
	
	BackKeyListener2(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            owner.closeChat();
            // True marks the key as handled, so the dialog's own back handling is skipped. Other
            // keys return false.
            return true;
        }
        return false;
    }

}
