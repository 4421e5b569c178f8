/*
 * Re-renders the date/time dialog's summary text whenever the date picker changes.
 */
package com.galtevex.weyiandroid;

import android.widget.DatePicker;

class DateChangeListener implements DatePicker.OnDateChangedListener {

	final DateTimeDialogFragment owner;
	
	DateChangeListener(DateTimeDialogFragment recipient) {
		this.owner = recipient;
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The new values passed in are ignored because updateDisplay reads the pickers directly.
		this.owner.updateDisplay();
	}

}
