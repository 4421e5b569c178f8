package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

/**
 * Resets the selected index to 0 and redraws labels and ASR/IR controls. Unlike
 * InterpreterLabelRefresher, it does not call refreshState.
 */
class ResetAndRefreshLabelsRunnable implements Runnable {
	final ChatFragment owner;
	ResetAndRefreshLabelsRunnable(ChatFragment chatFragment) {
		owner = chatFragment;
	}
    @Override
    public void run() {
    	owner.selectedIndex = 0;
    	if(this.owner.languageData.sourceLanguage != null) {
    		try {
				this.owner.sourceLabel.setVisibility(View.GONE);
				this.owner.sourceLabel.setText(this.owner.languageData.sourceLanguage.getString("LanguageName"));
				this.owner.sourceLabel.setVisibility(View.VISIBLE);
				// A missing key hides the control, the same as a JSON null.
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
