package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

/**
 * Refreshes the source and target language buttons from the session's LanguageName fields.
 */
class ChatLanguageUpdater implements Runnable
{
	final ChatCallbackHandler parent;

	ChatLanguageUpdater(ChatCallbackHandler parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		parent.fragment.scrollToBottom();

		// Each language has its own try, so a missing LanguageName on one still lets the other
		// update. With a source language, the microphone and options buttons are turned back on.
		if (parent.fragment.chatSession.fromLanguage != null)
			try
			{
				parent.fragment.translateFromButton.setVisibility(View.GONE);
				parent.fragment.translateFromButton.setText(parent.fragment.chatSession.fromLanguage.getString("LanguageName"));
				parent.fragment.translateFromButton.setVisibility(View.VISIBLE);
				parent.fragment.hideLoading();
				parent.fragment.showLoading();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				parent.fragment.translateFromButton.setVisibility(View.VISIBLE);
			}

		if (parent.fragment.chatSession.toLanguage != null)
			try
			{
				parent.fragment.translateToButton.setVisibility(View.GONE);
				parent.fragment.translateToButton.setText(parent.fragment.chatSession.toLanguage.getString("LanguageName"));
				parent.fragment.translateToButton.setVisibility(View.VISIBLE);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				parent.fragment.translateToButton.setVisibility(View.VISIBLE);
			}
	}
}
