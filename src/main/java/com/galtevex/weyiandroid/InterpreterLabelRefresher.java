/*
 * Runnable that refreshes the chat adapter and then shows the session's source and target language
 * names on the ChatFragment's two translate buttons. It also enables or disables the microphone
 * and picture controls to match the source language. sessionManager must be non-null.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

class InterpreterLabelRefresher implements Runnable {
	final ChatFragment owner;
	InterpreterLabelRefresher(ChatFragment chatFrag){
		owner = chatFrag;
	}
    @Override
    public void run() {
    	this.owner.refreshAdapter();
    	// Each block is skipped when its language is null, and that label keeps its current text.
    	if(this.owner.sessionManager.fromLanguage != null) {
    		try {
				this.owner.translateFromButton.setVisibility(View.GONE);
				this.owner.translateFromButton.setText(this.owner.sessionManager.fromLanguage.getString("LanguageName"));
				this.owner.translateFromButton.setVisibility(View.VISIBLE);
				// isNull is true for a missing key or a JSON null. For example, a source language
				// without ASR disables the microphone, and one without IR disables the camera and
				// gallery.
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
				e.printStackTrace();
				this.owner.translateFromButton.setVisibility(View.VISIBLE);
			}
    	}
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
