/*
 * Dismisses the image viewer. ImageViewDialogFragment attaches this listener to the image itself,
 * so a tap on the picture closes it.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CloseImageDialogListener implements View.OnClickListener {

    CloseImageDialogListener(ImageViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    final ImageViewDialogFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
