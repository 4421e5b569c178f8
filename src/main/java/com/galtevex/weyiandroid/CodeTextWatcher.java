/*
 * On every change to the verification code text, calls the activity's onPrepareOptionsMenu with
 * its stored menu so the menu items can follow what is typed. The before and after callbacks do
 * nothing.
 */
package com.galtevex.weyiandroid;

import android.text.Editable;
import android.text.TextWatcher;

//Refreshes the options menu when the code text changes
class CodeTextWatcher implements TextWatcher {
		final CodeVerificationActivity codeInstance;
		CodeTextWatcher(CodeVerificationActivity instance) {
			this.codeInstance = instance;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			codeInstance.onPrepareOptionsMenu(codeInstance.menu);
		}
		
}
