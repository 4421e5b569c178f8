/*
 * Task callback for completion and progress values, plus inherited error reporting.
 */
package com.galtevex.weyiandroid.listeners;

public interface TaskListener extends ErrorListener{
	void onComplete();
	void onProgress(int progress);
}
