/*
 * Routes clicks from the cancel-insurance dialog by view id. The clickable text calls the dialog's
 * showToast. The cancel and ok buttons report false or true to the dialog's listener, when one is
 * attached, and then dismiss the dialog.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ProTaskCancelInsuranceClickListener implements View.OnClickListener{
    final ProTaskCancelInsuranceDialog dialog;

 /*
 * Keeps a reference to the owning dialog and dispatches
 *      its clicks by view id.
 *
 */
    ProTaskCancelInsuranceClickListener(ProTaskCancelInsuranceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        switch ( v.getId() ) {
            case R.id.pro_task_cancel_insurance_text_clickable:
                dialog.showToast();
                break;
            case R.id.pro_task_cancel_insurance_cancel_btn:
                if (dialog.listener!=null){
                    dialog.listener.onCancelInsuranceConfirmed(false);
                }
                // The listener hears the answer before the dismissal is requested.
                // dismissAllowingStateLoss lets the dismissal go through even if the host's state
                // has already been saved.
                dialog.dismissAllowingStateLoss();
                break;
            case R.id.pro_task_cancel_insurance_ok_btn:
                if (dialog.listener!=null){
                    dialog.listener.onCancelInsuranceConfirmed(true);
                }
                dialog.dismissAllowingStateLoss();
                break;
        }

    }
}
