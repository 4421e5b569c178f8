package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

/**
 * Same refresh as LanguageLabelRefresher, but holds the chat fragment directly. It calls
 * refreshState before touching views, so it must run on the UI thread.
 */
class InterpreterLabelRefresher implements Runnable {
	final ChatFragment owner;
	InterpreterLabelRefresher(ChatFragment chatFrag){
		owner = chatFrag;
	}
    @Override
    public void run() {
    	this.owner.refreshState();
    	if(this.owner.languageData.sourceLanguage != null) {
    		try {
				this.owner.sourceLabel.setVisibility(View.GONE);
				this.owner.sourceLabel.setText(this.owner.languageData.sourceLanguage.getString("LanguageName"));
				this.owner.sourceLabel.setVisibility(View.VISIBLE);
				// isNull is true for a missing key as well as a JSON null, and either one hides
				// the control.
				if(this.owner.languageData.sourceLanguage.isNull("ASR")) {
					this.owner.hideAsr();
				} else {
					this.owner.showAsr();
				}
				if(this.owner.languageData.sourceLanguage.isNull("IR")) {
					this.owner.hideIr();
				} else {
					this.owner.showIr();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	if(this.owner.languageData.targetLanguage != null) {
    		try {
				this.owner.targetLabel.setVisibility(View.GONE);
				this.owner.targetLabel.setText(this.owner.languageData.targetLanguage.getString("LanguageName"));
				this.owner.targetLabel.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}
