/*
 * Callback interface that receives a single boolean outcome through onResult.
 */
package com.galtevex.weyiandroid;

public interface BooleanCallback {
	public void onResult(boolean result);
}
