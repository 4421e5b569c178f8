/*
 * Passes the tapped list position to the dialog's languageSelector and then dismisses the dialog,
 * so one tap both selects and closes.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

class LanguageItemClickListener implements AdapterView.OnItemClickListener {
	final SelectLanguageDialog dialog;
	LanguageItemClickListener(SelectLanguageDialog dialog) {
		this.dialog = dialog;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.languageSelector.selectLanguage(position);
        dialog.dismiss();
	}
}
