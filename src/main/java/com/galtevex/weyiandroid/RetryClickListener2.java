/*
 * Click handler that ignores the clicked view and asks the owning fragment to show its finish
 * dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener {
    final TextChatDialogFragment owner;

    RetryClickListener2(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showFinishDialog();
    }
}
