/*
 * Writes the dialog's current date and time strings into its summary view as "By <date> <time>".
 * It reads the strings when it runs, not when it is posted.
 */
package com.galtevex.weyiandroid;

class DateTimeDisplayUpdater implements Runnable {

	final DateTimeDialogFragment owner;
	
	DateTimeDisplayUpdater(DateTimeDialogFragment recipient) {
		this.owner = recipient;
	}
	
	@Override
	public void run() {
		
		this.owner.dateTimeText.setText("By " + this.owner.dateString + " " + this.owner.timeString);
		
	}

}
