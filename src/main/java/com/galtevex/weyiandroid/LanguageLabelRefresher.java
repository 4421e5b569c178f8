/*
 * Runnable, reached through a MediaDownloadListener's chatFragment, that refreshes the chat
 * adapter and relabels the translate-from and translate-to buttons with the session's language
 * names. It also switches the microphone and picture controls to match the source language. The
 * session manager must be non-null because both language fields are read from it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

class LanguageLabelRefresher implements Runnable {
	
	final MediaDownloadListener owner;
	LanguageLabelRefresher(MediaDownloadListener chatFrag){
		owner = chatFrag;
	}
    @Override
    public void run() {
    	this.owner.chatFragment.refreshAdapter();
    	if(this.owner.chatFragment.sessionManager.fromLanguage != null) {
    		try {
				// If getString throws, the label is shown again with its old text and the ASR and IR
				// controls keep their old state.
				this.owner.chatFragment.translateFromButton.setVisibility(View.GONE);
				this.owner.chatFragment.translateFromButton.setText(this.owner.chatFragment.sessionManager.fromLanguage.getString("LanguageName"));
				this.owner.chatFragment.translateFromButton.setVisibility(View.VISIBLE);
				// isNull covers both an absent key and a JSON null: a language lacking ASR
				// disables the microphone, and one lacking IR disables camera and gallery.
				if(this.owner.chatFragment.sessionManager.fromLanguage.isNull("ASR")) {
					this.owner.chatFragment.disableMButton();
				} else {
					this.owner.chatFragment.enableMButton();
				}
				if(this.owner.chatFragment.sessionManager.fromLanguage.isNull("IR")) {
					this.owner.chatFragment.disablePButton();
				} else {
					this.owner.chatFragment.enablePButton();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.owner.chatFragment.translateFromButton.setVisibility(View.VISIBLE);
			}
    	}
    	// The target language only sets the label text; a null language leaves that button as it
    	// was.
    	if(this.owner.chatFragment.sessionManager.toLanguage != null) {
    		try {
				this.owner.chatFragment.translateToButton.setVisibility(View.GONE);
				this.owner.chatFragment.translateToButton.setText(this.owner.chatFragment.sessionManager.toLanguage.getString("LanguageName"));
				this.owner.chatFragment.translateToButton.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				this.owner.chatFragment.translateToButton.setVisibility(View.VISIBLE);
			}
    	}
    }
}
