/*
 * Click handler that ignores the clicked view and calls the owning fragment's resendPending.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    StartClickListener(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.resendPending();
    }
}
