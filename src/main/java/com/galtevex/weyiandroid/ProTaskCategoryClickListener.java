/*
 * Routes clicks from the category dialog by view id. Each of the four squares calls
 * onCategorySelected with -1 on the dialog's listener when one is attached. The other button calls
 * the dialog's onOtherSelected and then showToast.
 */
package com.galtevex.weyiandroid;

import android.view.View;

import com.galtevex.weyiandroid.customer.R;

class ProTaskCategoryClickListener implements View.OnClickListener{
    final ProTaskCategoryDialog dialog;

 /*
 * Keeps a reference to the owning dialog and dispatches
 *      its clicks by view id.
 *
 */
    ProTaskCategoryClickListener(ProTaskCategoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        // An id not listed here matches no case and does nothing. None of the branches dismisses
        // the dialog.
        switch ( v.getId() ) {
            case R.id.pro_task_category_square_one:
                // listener is null before attach and after detach, and the callback is skipped
                // then.
                if (dialog.listener!=null){
                    dialog.listener.onCategorySelected(-1);
                }
                break;
            case R.id.pro_task_category_square_two:
                if (dialog.listener!=null){
                    dialog.listener.onCategorySelected(-1);
                }
                break;
            case R.id.pro_task_category_square_three:
                if (dialog.listener!=null){
                    dialog.listener.onCategorySelected(-1);
                }
                break;
            case R.id.pro_task_category_square_four:
                if (dialog.listener!=null){
                    dialog.listener.onCategorySelected(-1);
                }
                break;
            // This branch does not consult listener, so it runs the same way whether or not a host
            // is attached.
            case R.id.pro_task_category_other_btn:
                dialog.onOtherSelected();
                dialog.showToast();
                break;
        }

    }
}
