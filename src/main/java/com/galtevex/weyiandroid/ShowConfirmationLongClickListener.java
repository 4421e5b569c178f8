/*
 * A long press on the image reveals the save/cancel row; returning false reports the long press as
 * not consumed.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class ShowConfirmationLongClickListener implements View.OnLongClickListener {

    ShowConfirmationLongClickListener(ImageViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    final ImageViewDialogFragment fragment;

    @Override
    public boolean onLongClick(View v) {
        fragment.confirmationLayout.setVisibility(View.VISIBLE);
        return false;
    }
}
