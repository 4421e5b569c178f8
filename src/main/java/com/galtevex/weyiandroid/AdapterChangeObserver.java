/*
 * Receives data-set change notifications from an adapter and, in onChanged, only runs the base
 * DataSetObserver handling.
 */
package com.galtevex.weyiandroid;

import android.database.DataSetObserver;

class AdapterChangeObserver extends DataSetObserver
{
	final TextChatDialogFragment owner;
	
	AdapterChangeObserver(TextChatDialogFragment owner)
	{
		this.owner=owner;
	}
    
    @Override
    public void onChanged() {
        super.onChanged();
    }
}
