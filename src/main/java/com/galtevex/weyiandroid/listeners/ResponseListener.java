/*
 * HTTP callback: status code alone, or code with body, plus errors.
 */
package com.galtevex.weyiandroid.listeners;

public interface ResponseListener extends ErrorListener {
	void onResponseCode(int responseCode);
	void onResponse(int responseCode, String responseBody);
}
