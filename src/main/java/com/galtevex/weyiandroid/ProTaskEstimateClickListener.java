/*
 * Routes clicks from the estimate dialog by view id. Each of the four squares calls
 * onEstimateSelected with -1, and the own-name button calls onOwnNameSelected. Every callback goes
 * to the dialog's listener and is skipped while that is null.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ProTaskEstimateClickListener implements View.OnClickListener{
    final ProTaskEstimateDialog dialog;

 /*
 * Keeps a reference to the owning dialog and dispatches
 *      its clicks by view id.
 *
 */
    ProTaskEstimateClickListener(ProTaskEstimateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        // Views with other ids fall through the switch and do nothing. No branch dismisses the
        // dialog.
        switch ( v.getId() ) {
            case R.id.pro_task_estimate_square_one:
                // listener is null before onAttach and after onDetach, so a click in either window
                // is dropped.
                if (dialog.listener!=null){
                    dialog.listener.onEstimateSelected(-1);
                }
                break;
            case R.id.pro_task_estimate_square_two:
                if (dialog.listener!=null){
                    dialog.listener.onEstimateSelected(-1);
                }
                break;
            case R.id.pro_task_estimate_square_three:
                if (dialog.listener!=null){
                    dialog.listener.onEstimateSelected(-1);
                }
                break;
            case R.id.pro_task_estimate_square_four:
                if (dialog.listener!=null){
                    dialog.listener.onEstimateSelected(-1);
                }
                break;
            // The only branch that calls onOwnNameSelected. It takes no argument, unlike the
            // square branches.
            case R.id.pro_task_estimate_name_own_btn:
                if (dialog.listener!=null){
                    dialog.listener.onOwnNameSelected();
                }
                break;
        }

    }
}
