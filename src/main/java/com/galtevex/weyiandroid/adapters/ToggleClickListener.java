/*
 * Toggles the recorder's preview of the item's photoView path on tap: it stops the preview when
 * the preview flag is set and starts it otherwise.
 */
package com.galtevex.weyiandroid.adapters;

import android.view.View;

import com.galtevex.weyiandroid.model.MessageItem;

class ToggleClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    final MessageItem model;

    ToggleClickListener(ChatAdapter owner, MessageItem model){
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // The flag is only read here, not changed.
        if (model.photoView.preview)
            model.photoView.recorder.stopPreview(model.photoView.path);
        else
            model.photoView.recorder.startPreview(model.photoView.path);
    }
}
