/*
 * Handles clicks on the trial dialog's buttons. For each button it first reports the configured
 * boolean to listener, then calls the matching actionListener method, and then dismisses the
 * dialog. Either listener is skipped when it is null.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class TrialClickListener implements View.OnClickListener {
    final TrialDialogFragment fragment;

    TrialClickListener(TrialDialogFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.trial_dialog_continue_btn:
                if ( fragment.listener != null ) {
                    // The indexes follow the buttonTexts layout: continue uses [2], register uses
                    // [0] and cancel uses [1]. So the continue button needs a responses array of
                    // length 3.
                    fragment.listener.onResponse(fragment.buttonResponses[2]);
                }
                if ( fragment.actionListener != null ) {
                    fragment.actionListener.onContinue();
                }
                // The dialog is dismissed even when neither listener is set.
                fragment.dismiss();
                break;
            case R.id.trial_dialog_register_btn:
                if ( fragment.listener != null ) {
                    fragment.listener.onResponse(fragment.buttonResponses[0]);
                }
                if ( fragment.actionListener != null ) {
                    fragment.actionListener.onRegister();
                }
                fragment.dismiss();
                break;
            case R.id.trial_dialog_cancel_btn:
                if ( fragment.listener != null ) {
                    fragment.listener.onResponse(fragment.buttonResponses[1]);
                }
                if ( fragment.actionListener != null ) {
                    fragment.actionListener.onCancel();
                }
                fragment.dismiss();
                break;
            default:
                break;
        } // end switch
    }
}
