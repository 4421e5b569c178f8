/*
 * Two-outcome reply to a dialog; AlertButtonListener calls onCancel for the first button and
 * onConfirm for the second.
 */
package com.galtevex.weyiandroid;

public interface ConfirmCallback {
    public void onConfirm();
    public void onCancel();
}
