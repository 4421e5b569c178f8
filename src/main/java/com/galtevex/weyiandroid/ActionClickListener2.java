/*
 * Click handler that ignores the clicked view and calls the owning chat fragment's resendLast on
 * every click.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ActionClickListener2 implements View.OnClickListener {
    final TextChatDialogFragment owner;

    ActionClickListener2(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.resendLast();
    }
}
