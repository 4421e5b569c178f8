/*
 * Runs when the option dialog's delay ends: it calls the listener's primary action and dismisses,
 * or does nothing once the listener is cleared.
 */
package com.galtevex.weyiandroid;

class OptionDialogTimeoutTask implements Runnable {
    final OptionBeforeConnectingDialog dialog;

    OptionDialogTimeoutTask(OptionBeforeConnectingDialog dialog1) {
        dialog = dialog1;
    }

    @Override
    public void run() {
        if (dialog.listener != null) {
            dialog.listener.onPrimaryAction();
            dialog.dismissAllowingStateLoss();
        }
    }
}
