package com.galtevex.weyiandroid.chat;

/**
 * Holds the role the application currently runs as.
 */
public class RoleHolder {
	/**
	 * Process-wide and mutable. It defaults to CUSTOMER until reassigned.
	 */
	public static UserType role = UserType.CUSTOMER;
}
