package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

/**
 * Updates the language labels and ASR/IR controls from the language data of the owner's chat
 * fragment. It changes views, so it must run on the UI thread.
 */
class LanguageLabelRefresher implements Runnable {
	
	final MediaDownloadListener owner;
	LanguageLabelRefresher(MediaDownloadListener chatFrag){
		owner = chatFrag;
	}
    @Override
    public void run() {
    	this.owner.chatFragment.refreshState();
    	if(this.owner.chatFragment.languageData.sourceLanguage != null) {
    		try {
				// If getString throws, the label stays GONE and the ASR and IR controls keep their
				// old state.
				this.owner.chatFragment.sourceLabel.setVisibility(View.GONE);
				this.owner.chatFragment.sourceLabel.setText(this.owner.chatFragment.languageData.sourceLanguage.getString("LanguageName"));
				this.owner.chatFragment.sourceLabel.setVisibility(View.VISIBLE);
				if(this.owner.chatFragment.languageData.sourceLanguage.isNull("ASR")) {
					this.owner.chatFragment.hideAsr();
				} else {
					this.owner.chatFragment.showAsr();
				}
				if(this.owner.chatFragment.languageData.sourceLanguage.isNull("IR")) {
					this.owner.chatFragment.hideIr();
				} else {
					this.owner.chatFragment.showIr();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	if(this.owner.chatFragment.languageData.targetLanguage != null) {
    		try {
				this.owner.chatFragment.targetLabel.setVisibility(View.GONE);
				this.owner.chatFragment.targetLabel.setText(this.owner.chatFragment.languageData.targetLanguage.getString("LanguageName"));
				this.owner.chatFragment.targetLabel.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}
