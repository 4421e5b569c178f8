/*
 * Runnable that opens a LanguageSelectDialog with options true, linked to the ChatFragment and its
 * session manager, unless one is already visible.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

class ShowTextDialogRunnable implements Runnable {
	final ChatFragment owner;
	ShowTextDialogRunnable(ChatFragment chatFragment) {
		this.owner = chatFragment;
	}
    @Override
    public void run() {
        // A dialog is built only when there is none yet or the current one is not visible, and it
        // overwrites the stored reference.
        if(this.owner.languageDialog == null || !this.owner.languageDialog.isVisible()) {
        	this.owner.languageDialog = new LanguageSelectDialog();
        	this.owner.languageDialog.options = true;
        	this.owner.languageDialog.languageData = this.owner.sessionManager;
        	this.owner.languageDialog.fragment = this.owner;
    		this.owner.languageDialog.context = this.owner.getActivity().getApplicationContext();
        	// getActivity must be non-null here, since the context and the fragment manager both
        	// come from it.
        	FragmentTransaction ft = this.owner.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if(!this.owner.languageDialog.isAdded()) {
            	ft.add(this.owner.languageDialog, "Text");
            	// The dialog is added under the tag Text; commitAllowingStateLoss lets the commit
            	// go through after state has been saved.
            	ft.commitAllowingStateLoss();
            }

        }

    }
}
