/*
 * Opens the confirmation dialog activity from its host screen with request code 2, so the result
 * comes back to the host's onActivityResult under that code. One display string goes along under
 * extra key "1002".
 */
package com.galtevex.weyiandroid;

import android.content.Intent;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class ConfirmClickListener2 implements View.OnClickListener {

	final ProfileActivity activity;
	
	ConfirmClickListener2(ProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(this.activity.context, ConfirmationDialogActivity.class);
	    i.putExtra("1002",
	    		UiConfigHandler.getInstance().getValueOrDefault(this.activity.getResources().getString(R.string.create_an_account_16)));
	    this.activity.startActivityForResult(i, 2);
	}
	
}
