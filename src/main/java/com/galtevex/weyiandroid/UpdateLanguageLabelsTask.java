/*
 * Resets scrollIndex to 0 and writes the session's source and target language names onto the two
 * translate buttons. Each name comes from the LanguageName key of that language's JSON object. A
 * null language object leaves its button untouched.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import org.json.JSONException;

class UpdateLanguageLabelsTask implements Runnable
{
	final TextChatFragment owner;
	
	UpdateLanguageLabelsTask(TextChatFragment owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		owner.scrollIndex = 0;
	    // chatSession itself must be non-null here. Only its two language objects are checked.
	    if (owner.chatSession.fromLanguage != null)
	    {
	        // If "LanguageName" is missing, getString throws, the source button is shown again and
	        // the loading calls are skipped. The target block still runs.
	        try
	        {
	            owner.translateFromButton.setVisibility(View.GONE);
	            owner.translateFromButton.setText(owner.chatSession.fromLanguage.getString("LanguageName"));
	            owner.translateFromButton.setVisibility(View.VISIBLE);
	            // Loading is hidden and then shown again, only after the source name has been set.
	            owner.hideLoading();
	            owner.showLoading();
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	            owner.translateFromButton.setVisibility(View.VISIBLE);
	        }
	    }
	    if (owner.chatSession.toLanguage != null)
	    {
	        try
	        {
	            owner.translateToButton.setVisibility(View.GONE);
	            owner.translateToButton.setText(owner.chatSession.toLanguage.getString("LanguageName"));
	            owner.translateToButton.setVisibility(View.VISIBLE);
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	            // A target object without a name leaves the button visible with its earlier text.
	            owner.translateToButton.setVisibility(View.VISIBLE);
	        }
	    }
	}
}
