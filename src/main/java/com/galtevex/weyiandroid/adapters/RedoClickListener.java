package com.galtevex.weyiandroid.adapters;

import android.view.View;

import com.galtevex.weyiandroid.model.MessageItem;

/**
 * The redo icon of a machine-translation bubble: asks the session to prompt a redo of the item's
 * block.
 */
class RedoClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    final MessageItem model;

    RedoClickListener(ChatAdapter owner, MessageItem model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        if (model.photoView != null && model.photoView.session != null)
            model.photoView.session.promptBlockRedo(model.photoView.textBlockId);
    }
}
