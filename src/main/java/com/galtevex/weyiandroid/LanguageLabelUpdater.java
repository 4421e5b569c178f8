/*
 * Writes the chosen source and target language names onto the fragment's fromButton and toButton
 * in white. While connected the names come from LanguageName in the session's fromSelected and
 * toSelected objects; otherwise they come from FromLanguage and ToLanguage in the fragment's
 * textBlock. Each button is handled only when its session selection is non-null, even when not
 * connected.
 */
package com.galtevex.weyiandroid;

import android.graphics.Color;
import android.view.View;

import org.json.JSONException;

class LanguageLabelUpdater implements Runnable {
	final TextChatDialogFragment fragment;
	
	LanguageLabelUpdater(TextChatDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.onNewMessage();
		if (fragment.chatSession.fromSelected != null) {
		try {
			// The button is hidden before its text is set and shown after. If getString throws,
			// the button is shown again with its old text.
			fragment.fromButton.setVisibility(View.GONE);
			if(fragment.isConnected)
				fragment.fromButton.setText(fragment.chatSession.fromSelected.getString("LanguageName"));
			else
				fragment.fromButton.setText(fragment.textBlock.getString("FromLanguage"));
			fragment.fromButton.setTextColor(Color.WHITE);
			fragment.fromButton.setVisibility(View.VISIBLE);
		} catch (JSONException ex) {
			ex.printStackTrace();
			fragment.fromButton.setVisibility(View.VISIBLE);
		}
		}
		
		// Handled apart from fromButton, so a failure there leaves this button unaffected.
		if (fragment.chatSession.toSelected != null) {
		try {
			fragment.toButton.setVisibility(View.GONE);
			if(fragment.isConnected)
				fragment.toButton.setText(fragment.chatSession.toSelected.getString("LanguageName"));
			else
				fragment.toButton.setText(fragment.textBlock.getString("ToLanguage"));
			fragment.toButton.setTextColor(Color.WHITE);
			fragment.toButton.setVisibility(View.VISIBLE);
		} catch (JSONException ex) {
			ex.printStackTrace();
			fragment.toButton.setVisibility(View.VISIBLE);
		}
		}
	}
}
