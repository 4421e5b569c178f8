/*
 * Callbacks the connecting dialog's host activity must implement: the mode chosen for the session
 * and closing of the dialog.
 */
package com.galtevex.weyiandroid;

public interface ConnectingListener {
    public void onModeSelected(String mode);

    public void onConnectingClosed();
}
