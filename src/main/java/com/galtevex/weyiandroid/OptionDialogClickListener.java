/*
 * Routes clicks on the option dialog's buttons, by view id, to the host's TaskActionListener.
 * Audio and video also dismiss the dialog. Audio, video and cancel remove its pending timeout.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class OptionDialogClickListener implements View.OnClickListener {
    final OptionBeforeConnectingDialog dialog;

    OptionDialogClickListener(OptionBeforeConnectingDialog dialog1) {
        dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                // Close calls onSecondaryAction and does not dismiss the dialog or remove the
                // timeout here.
                if (dialog.listener != null) {
                    dialog.listener.onSecondaryAction();
                }
                break;
            case R.id.audio_button:
                if (dialog.listener != null) {
                    //Start Regular Audio/Video Dialog
                    dialog.listener.onVoiceCallSelected();
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    dialog.dismissAllowingStateLoss();
                }
                // Removed even when listener is null, so the 45-second timeout cannot call
                // onPrimaryAction after a button was chosen.
                dialog.handler.removeCallbacks(dialog.timeoutTask);
                break;
            case R.id.video_button:
                if (dialog.listener != null) {
                    //Start Audio with Interpreter dialog
                    dialog.listener.onConfirm();
                    dialog.dismissAllowingStateLoss();
                }
                dialog.handler.removeCallbacks(dialog.timeoutTask);
                break;
            case R.id.cancel_button:
                if (dialog.listener != null) {
                    dialog.listener.onCancelCallRequested();
                }
                dialog.handler.removeCallbacks(dialog.timeoutTask);
                break;
        }
    }
}
