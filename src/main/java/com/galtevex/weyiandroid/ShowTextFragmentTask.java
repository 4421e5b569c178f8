/*
 * Opens a language picker in source mode unless one is already visible. A new
 * SelectTranslationLanguageDialog replaces any hidden one and receives the chat session, the
 * fragment as listener and the application context. It is added under the tag Text.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

class ShowTextFragmentTask implements Runnable
{
	final TextChatFragment owner;
	
	ShowTextFragmentTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
	    if (owner.languageDialog == null || !owner.languageDialog.isVisible())
	    {
	        owner.languageDialog = new SelectTranslationLanguageDialog();
	        owner.languageDialog.isSourceMode = true;
	        owner.languageDialog.languageData = owner.chatSession;
	        owner.languageDialog.languageSelectListener = owner;
	        owner.languageDialog.context = owner.getActivity().getApplicationContext();
	        FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        if (!owner.languageDialog.isAdded())
	        {
	            ft.add(owner.languageDialog, "Text");
	            // Allowing state loss lets the commit go through even after the activity has saved
	            // its state.
	            ft.commitAllowingStateLoss();
	        }
	    }
	}
}
