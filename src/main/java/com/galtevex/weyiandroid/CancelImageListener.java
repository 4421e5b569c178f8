/*
 * Cancel button of the image viewer: shows a short "Cancelled" toast, dismisses the fragment and
 * hides its save/cancel confirmation row.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Toast;

class CancelImageListener implements View.OnClickListener {

    CancelImageListener(ImageViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    final ImageViewDialogFragment fragment;

    @Override
    public void onClick(View v) {
        Toast.makeText(fragment.getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
        fragment.dismiss();
        fragment.confirmationLayout.setVisibility(View.GONE);
    }
}
