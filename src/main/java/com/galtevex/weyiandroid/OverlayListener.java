/*
 * Callback interface with four no-argument events: show, hide, retry and dismiss.
 */
package com.galtevex.weyiandroid;

public interface OverlayListener {

	public void onShow();
	public void onHide();
	
	public void onRetry();
	public void onDismiss();
}
