/*
 * The two roles held by RoleHolder: customer or provider.
 */
package com.galtevex.weyiandroid.chat;

public enum UserType {
	CUSTOMER,
	PROVIDER;
}
