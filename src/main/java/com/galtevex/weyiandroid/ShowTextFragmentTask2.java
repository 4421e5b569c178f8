package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

/**
 * Opens the language picker in target mode.
 */
class ShowTextFragmentTask2 implements Runnable
{
	final TextChatFragment owner;
	
	ShowTextFragmentTask2(TextChatFragment owner)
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
	        // false picks the target language; ShowTextFragmentTask sets true for the source.
	        owner.cropHelper.isSourceMode = false;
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
