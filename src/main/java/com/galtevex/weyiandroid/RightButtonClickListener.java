/*
 * Click handler that calls the owner's openGallery, always passing galleryButton rather than the
 * clicked view.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class RightButtonClickListener implements View.OnClickListener {
    final TextChatDialogFragment owner;

    RightButtonClickListener(TextChatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openGallery(owner.galleryButton);
    }
}
