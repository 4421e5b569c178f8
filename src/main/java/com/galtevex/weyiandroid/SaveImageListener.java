/*
 * Save button of the image viewer. When external storage is writable, it stores the fragment's
 * bitmap in the gallery and hides the confirmation row. Otherwise it shows the localized
 * no-SD-card message in a long toast and leaves the row visible.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.Toast;

import com.galtevex.weyiandroid.chat.CapturePhotoUtil;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class SaveImageListener implements View.OnClickListener {

    SaveImageListener(ImageViewDialogFragment fragment) {
        this.fragment = fragment;
    }

    final ImageViewDialogFragment fragment;

    @Override
    public void onClick(View v) {
        if (fragment.isStorageAvailable(true)) {
            // The toast and the debug log line come before saveImageToGallery runs, so they do not
            // reflect that call's outcome. The bitmap must not have been recycled yet.
            Toast.makeText(fragment.getActivity(), "Saved to Gallery", Toast.LENGTH_SHORT).show();
            FileLogger.getInstance().log("ImageViewFragment Long Touch", 'd', null, false);
            CapturePhotoUtil.saveImageToGallery(fragment.getActivity().getContentResolver(), fragment.bitmap, "Acme Image Capture", "Acme Image Capture");
            fragment.confirmationLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(fragment.getActivity(), UiConfigHandler.getInstance()
                    .getValueOrDefault(fragment.getResources().getString(R.string.android_no_sdcard)), Toast.LENGTH_LONG).show();
        }
    }
}
