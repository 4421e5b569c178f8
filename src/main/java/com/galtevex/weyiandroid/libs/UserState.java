package com.galtevex.weyiandroid.libs;

/**
 * User state
 */
public enum UserState {

	/**
	 * Off
	 */
	UserStateOff,
	/**
	 * running in foreground
	 */
	UserStateForeGround,
	/**
	 * Running in background
	 */
	UserStateBackGround;
	
}
