/*
 * Re-renders the date/time dialog's summary whenever the time picker changes.
 */
package com.galtevex.weyiandroid;

import android.widget.TimePicker;

class TimeChangeListener implements TimePicker.OnTimeChangedListener {

	final DateTimeDialogFragment owner;
	
	TimeChangeListener(DateTimeDialogFragment recipient) {
		this.owner = recipient;
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The new hour and minute are ignored because updateDisplay reads the pickers itself.
		this.owner.updateDisplay();
	}

}
