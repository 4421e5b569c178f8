/*
 * Broadcast receiver bound to an AboutActivity. When the weblinkRetrieved action arrives, it takes
 * the link from the activity's contentManager and opens WebViewActivity with the URL under key
 * 1008. If terms or legal was clicked, it also adds a matching title under key 1009. Every other
 * action is ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class AboutWeblinkReceiver extends BroadcastReceiver {

	final AboutActivity activity;

	 AboutWeblinkReceiver(AboutActivity activity) {
		 super();
		 this.activity = activity;
		 
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		if (action.equals("com.galtevex.weyiandroid.customer.weblinkRetrieved")) {
			

			String url = this.activity.contentManager.getLink();
								
			Intent webViewIntent = new Intent(this.activity.context, WebViewActivity.class);
			webViewIntent.putExtra("1008", url);
				
			// Terms is checked before legal, and only the flag that was used is cleared, so if
			// both are set the legal flag stays set for the next retrieval.
			if (this.activity.termsClicked) {
				webViewIntent.putExtra("1009", UiConfigHandler
					.getInstance()
					.getValueOrDefault(
							activity.getResources().getString(
									R.string.create_an_account_5)));
				this.activity.termsClicked = false;
			}  else if (this.activity.legalClicked) {
				webViewIntent.putExtra("1009", UiConfigHandler
						.getInstance()
						.getValueOrDefault(
								activity.getResources().getString(
										R.string.about_3)));
						this.activity.legalClicked = false;
			}
				
			this.activity.startActivity(webViewIntent);

		}
	}
}
