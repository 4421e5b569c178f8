package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.model.LanguageEntry;

/**
 * Fills nativeLanguageText with the first language once the language list broadcast arrives.
 */
class TrialLanguageReceiver extends BroadcastReceiver {
	final SettingsTrialPage trialPage;
	TrialLanguageReceiver(SettingsTrialPage trialPage) {
		this.trialPage = trialPage;
	}
	@Override
          public void onReceive(Context context, Intent intent) {
               // If we see this event, we have a potential update to the language list
               if(intent.getAction().equals("com.galtevex.weyiandroid.customer.retrieveLanguageList")) {
            	   // An empty list leaves the text unchanged; entries must be LanguageEntry
            	   // instances.
            	   if(!trialPage.faqManager.getClientLanguages().isEmpty()) {
            		   // Show the name of the first language in the list
            		   trialPage.nativeLanguageText.setText(((LanguageEntry) trialPage.faqManager.getClientLanguages().get(0)).getLanguageName());
            	   } 
               }
          }
 }
