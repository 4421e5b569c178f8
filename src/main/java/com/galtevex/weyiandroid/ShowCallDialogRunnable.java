/*
 * Runnable that opens a LanguageSelectDialog with options false, wired to the ChatFragment and its
 * session manager, unless one is already visible.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;

class ShowCallDialogRunnable implements Runnable {
	final ChatFragment owner;
	ShowCallDialogRunnable(ChatFragment chatFragment){
		owner = chatFragment;
	}

    @Override
    public void run() {
        // A new dialog is built only when none exists or the stored one is not showing; the
        // fragment's reference is then replaced.
        if(this.owner.languageDialog == null || !this.owner.languageDialog.isVisible()) {
        	this.owner.languageDialog = new LanguageSelectDialog();
        	this.owner.languageDialog.options = false;
        	this.owner.languageDialog.languageData = this.owner.sessionManager;
        	this.owner.languageDialog.fragment = this.owner;
    		this.owner.languageDialog.context = this.owner.getActivity().getApplicationContext();
        	// Needs an attached activity, because both the application context and the fragment
        	// manager come from getActivity.
        	FragmentTransaction ft = this.owner.getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if(!this.owner.languageDialog.isAdded()) {
            	ft.add(this.owner.languageDialog, "Text");
            	// The dialog is added under the tag Text, and commitAllowingStateLoss lets this
            	// run even after the activity has saved its state.
            	ft.commitAllowingStateLoss();
            }
        }

    }
}
