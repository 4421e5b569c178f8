package com.galtevex.weyiandroid.adapters;

import com.galtevex.weyiandroid.ConfirmCallback;

/**
 * Confirming translates the parent item's recording path. Cancelling leaves everything as it was.
 */
class QuestionCallback implements ConfirmCallback {
    final QuestionClickListener parent;

    /* package */ QuestionCallback(QuestionClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConfirm() {
        parent.model.photoView.recorder.translate(parent.model.photoView.path);
    }

    @Override
    public void onCancel() {
        //Do Nothing
    }
}
