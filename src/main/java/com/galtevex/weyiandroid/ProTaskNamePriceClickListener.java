package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

/**
 * Only the post button is handled; other ids fall through the switch.
 */
class ProTaskNamePriceClickListener implements View.OnClickListener{
    final ProTaskNamePriceDialog dialog;

 /*
 * Keeps a reference to the owning dialog and dispatches
 *      its clicks by view id.
 *
 */
    ProTaskNamePriceClickListener(ProTaskNamePriceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        switch ( v.getId() ) {
            case R.id.pro_task_nameprice_post_btn:
                // Skipped once the dialog is detached; the dialog stays open either way.
                if (dialog.listener!=null){
                    dialog.listener.onPricePosted(-1);
                }
                break;
        }

    }
}
