/*
 * Runnable that resets the ChatFragment's scrollToIndex to 0 and then relabels the translate
 * buttons from the session's source and target languages, without refreshing the adapter.
 * sessionManager must be non-null.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

class ResetAndRefreshLabelsRunnable implements Runnable {
	final ChatFragment owner;
	ResetAndRefreshLabelsRunnable(ChatFragment chatFragment) {
		owner = chatFragment;
	}
    @Override
    public void run() {
    	// Later highlight runnables that read scrollToIndex will now target the first item.
    	owner.scrollToIndex = 0;
    	if(this.owner.sessionManager.fromLanguage != null) {
    		try {
				this.owner.translateFromButton.setVisibility(View.GONE);
				this.owner.translateFromButton.setText(this.owner.sessionManager.fromLanguage.getString("LanguageName"));
				this.owner.translateFromButton.setVisibility(View.VISIBLE);
				// A source language without ASR disables the microphone and one without IR
				// disables camera and gallery; isNull is true for an absent key or a JSON null.
				if(this.owner.sessionManager.fromLanguage.isNull("ASR")) {
					this.owner.disableMButton();
				} else {
					this.owner.enableMButton();
				}
				if(this.owner.sessionManager.fromLanguage.isNull("IR")) {
					this.owner.disablePButton();
				} else {
					this.owner.enablePButton();
				}
			} catch (JSONException e) {
				// A missing LanguageName leaves the old label visible and skips the control
				// updates.
				e.printStackTrace();
				this.owner.translateFromButton.setVisibility(View.VISIBLE);
			}
    	}
    	// A null target language leaves that button untouched.
    	if(this.owner.sessionManager.toLanguage != null) {
    		try {
				this.owner.translateToButton.setVisibility(View.GONE);
				this.owner.translateToButton.setText(this.owner.sessionManager.toLanguage.getString("LanguageName"));
				this.owner.translateToButton.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				this.owner.translateToButton.setVisibility(View.VISIBLE);
			}
    	}
    }
}
