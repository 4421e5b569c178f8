package com.galtevex.weyiandroid;

class AlertDismissRunnable implements Runnable {
    final TextChatDialogFragment owner;

    AlertDismissRunnable(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Acts only when the dialog is both visible and added; otherwise the dot timer keeps
        // running.
        if (owner.loadingDialog != null && owner.loadingDialog.isVisible() && owner.loadingDialog.isAdded()) {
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
