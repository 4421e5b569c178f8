/*
 * Click handler that calls the owner's openCamera, always passing the owner's cameraButton rather
 * than the clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class LeftButtonClickListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    LeftButtonClickListener(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openCamera(owner.cameraButton);
    }
}
