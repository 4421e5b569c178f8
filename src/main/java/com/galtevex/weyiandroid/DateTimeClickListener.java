/*
 * Handles the two buttons of the date/time dialog by switching on the clicked view's id. Cancel
 * notifies the host; done builds a Calendar from both pickers and hands it to the host.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

import java.util.Calendar;

class DateTimeClickListener implements View.OnClickListener {

	final DateTimeDialogFragment owner;
	
	DateTimeClickListener(DateTimeDialogFragment recipient) {
		this.owner = recipient;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.pro_task_datetime_cancel_btn:
				
				// callbacks is null before attach and after detach, so a click at those times does
				// nothing.
				if(this.owner.callbacks != null) {
					this.owner.callbacks.onCancel();
				}
				break;
			
			case R.id.pro_task_datetime_done_btn:
				
				// Create Calendar object with selected data
				this.owner.selectedCalendar = Calendar.getInstance();
				// set leaves seconds and milliseconds at the current clock's values, and
				// DatePicker's month is zero-based, as Calendar's is.
				this.owner.selectedCalendar.set(this.owner.datePicker.getYear(),
						this.owner.datePicker.getMonth(),
						this.owner.datePicker.getDayOfMonth(),
						this.owner.timePicker.getCurrentHour(),
						this.owner.timePicker.getCurrentMinute());
				
				if(this.owner.callbacks != null) {
					this.owner.callbacks.onDateTimeSelected(this.owner.selectedCalendar);
				}
				break;
		
		}

	}

}
