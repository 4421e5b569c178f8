/*
 * Callback for the fatal-error OK dialog; both confirm and cancel do nothing, so closing that
 * dialog takes no further action.
 */
package com.galtevex.weyiandroid;

class ErrorDialogListener implements ConfirmCallback {
    final TextListLoadListener listener;

    ErrorDialogListener(TextListLoadListener loadListener) {
        this.listener = loadListener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
