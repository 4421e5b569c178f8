package com.galtevex.weyiandroid.adapters;

import com.galtevex.weyiandroid.ConfirmCallback;

/**
 * Confirming sends the parent item's block to a human translator (DPT). Cancelling leaves everything as it was.
 */
class QuestionCallback implements ConfirmCallback {
    final QuestionClickListener parent;

    /* package */ QuestionCallback(QuestionClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm() {
        parent.model.photoView.session.sendBlockToDpt(parent.model.photoView.textBlockId);
    }

    @Override
    public void onCancel() {
        //Do Nothing
    }
}
