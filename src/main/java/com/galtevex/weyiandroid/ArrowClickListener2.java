/*
 * Click handler that passes the clicked view on to the owning chat fragment's onArrowClick.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ArrowClickListener2 implements View.OnClickListener {
    final TextChatDialogFragment owner;

    ArrowClickListener2(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onArrowClick(v);
    }
}
