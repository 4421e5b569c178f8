/*
 * Contract the date/time dialog's host activity must implement to learn whether the user cancelled
 * or picked a moment.
 */
package com.galtevex.weyiandroid;

import java.util.Calendar;

public interface DateTimeListener {
	public void onCancel();
	public void onDateTimeSelected(Calendar dateTime);
	
}
