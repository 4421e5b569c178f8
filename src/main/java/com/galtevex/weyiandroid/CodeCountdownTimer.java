package com.galtevex.weyiandroid;

import android.os.CountDownTimer;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.util.concurrent.TimeUnit;

//Countdown timer for resending the verification code
class CodeCountdownTimer extends CountDownTimer {
	final CodeVerificationActivity codeInstance;
	
	/**
	 * startTime and interval are in milliseconds; onTick fires once per interval until startTime
	 * has elapsed.
	 */
	CodeCountdownTimer(CodeVerificationActivity instance, long startTime, long interval) {
		//Start and interval time of timer on millisecond
		super(startTime, interval);
		this.codeInstance = instance;
	}
	
	/**
	 * Shows only the seconds within the current minute. For 75000 ms this gives 75 - 60 = 15.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		//Show remaining seconds in the timer text
		codeInstance.timerView.setText(UiConfigHandler.getInstance().getValueOrDefault(codeInstance.getResources().getString(R.string.code_verification_3)) + "  " + String.format("%d",
					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + 
					"  " + UiConfigHandler.getInstance().getValueOrDefault(codeInstance.getResources().getString(R.string.code_verification_6)));
	}
	@Override
	public void onFinish() {
		//When time elapsed, enable resending the code
		codeInstance.resendEnabled = true;
		codeInstance.resendView.setTextColor(codeInstance.getResources().getColor(R.color.lightblue));
	}
}
