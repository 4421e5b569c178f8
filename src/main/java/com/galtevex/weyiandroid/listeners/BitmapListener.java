/*
 * Callback for bitmap loading: status codes, the resulting bitmap, and errors.
 */
package com.galtevex.weyiandroid.listeners;

import android.graphics.Bitmap;

public interface BitmapListener extends ErrorListener{
	void onStatus(int status);
	void onBitmapReceived(Bitmap bitmap);
}
