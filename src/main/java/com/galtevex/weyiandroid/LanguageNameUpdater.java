/*
 * Runnable that scrolls the chat to the bottom and writes the session's from and to language
 * names, read from the LanguageName key, onto the two translate buttons. Each button is hidden
 * while its text changes and shown again even when the name is missing, because the catch also
 * sets it VISIBLE. Only the from branch calls hideLoading and then showLoading.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

class LanguageNameUpdater implements Runnable
{
	final TextChatFragment fragment;

	LanguageNameUpdater(TextChatFragment parent)
	{
		fragment = parent;
	}

	@Override
	public void run()
	{
		fragment.scrollToBottom();
		if (fragment.chatSession.fromLanguage != null)
			try
			{
				fragment.translateFromButton.setVisibility(View.GONE);
				fragment.translateFromButton.setText(fragment.chatSession.fromLanguage.getString("LanguageName"));
				fragment.translateFromButton.setVisibility(View.VISIBLE);
				fragment.hideLoading();
				fragment.showLoading();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				fragment.translateFromButton.setVisibility(View.VISIBLE);
			}

		if (fragment.chatSession.toLanguage != null)
			try
			{
				fragment.translateToButton.setVisibility(View.GONE);
				fragment.translateToButton.setText(fragment.chatSession.toLanguage.getString("LanguageName"));
				fragment.translateToButton.setVisibility(View.VISIBLE);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				fragment.translateToButton.setVisibility(View.VISIBLE);
			}
	}
}
