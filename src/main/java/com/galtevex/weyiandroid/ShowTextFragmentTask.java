package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

/**
 * Opens the language picker in source mode.
 */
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
	    // A new dialog is built only when none exists or the current one is not visible. The
	    // reference is replaced, and the old dialog is not touched.
	    if (owner.cropHelper == null || !owner.cropHelper.isVisible())
	    {
	        owner.cropHelper = new SelectTranslationLanguageDialog();
	        // true picks the source language; ShowTextFragmentTask2 sets false for the target.
	        owner.cropHelper.isSourceMode = true;
	        owner.cropHelper.languageData = owner.chatSession;
	        owner.cropHelper.languageSelectListener = owner;
	        owner.cropHelper.context = owner.getActivity().getApplicationContext();
	        FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        if (!owner.cropHelper.isAdded())
	        {
	            ft.add(owner.cropHelper, "Text");
	            // This commit may run after state is saved, but the dialog is then not restored.
	            ft.commitAllowingStateLoss();
	        }
	    }
	}
}
