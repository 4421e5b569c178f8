package com.galtevex.weyiandroid.adapters;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.model.MessageItem;

class QuestionClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    final MessageItem model;

    QuestionClickListener(ChatAdapter owner, MessageItem model) {
        this.owner = owner;
        this.model = model;
    }

    /**
     * Without a fileListener the tap does nothing. Confirming the dialog runs QuestionCallback,
     * which sends the item's block to a human translator.
     */
    @Override
    public void onClick(View v) {
        if (owner.fileListener != null) {

            owner.fileListener.mainActivity.showOkCancelDialog("", UiConfigHandler.getInstance().getValueOrDefault(owner.context.getResources().getString(R.string.dpt_mt_question)), new QuestionCallback(this));
        }
    }
}
