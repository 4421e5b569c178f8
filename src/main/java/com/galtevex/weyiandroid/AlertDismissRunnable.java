package com.galtevex.weyiandroid;

class AlertDismissRunnable implements Runnable {
    final TextChatDialogFragment owner;

    AlertDismissRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Acts once the dialog has been committed (it then has a fragment manager), even before
        // it is shown, so the dot timer stops. A dialog never added is left alone.
        if (owner.loadingDialog != null && owner.loadingDialog.getFragmentManager() != null) {
            if (owner.timer != null) {
                // The timer is cancelled before dismissing, so no further tick updates a dismissed
                // dialog.
                owner.timer.purge();
                owner.timer.cancel();
            }
            owner.loadingDialog.dismissAllowingStateLoss();
        }
    }
}
