/*
 * Runnable that dismisses the activity's alertFinishDialog when that field is set, allowing state
 * loss; the two log lines show whether a dismissal was attempted.
 */
package com.galtevex.weyiandroid;

import android.util.Log;

//Dismiss the progress dialog
class ProgressDialogDismisser implements Runnable {
    final MainHomeActivity activity;

    ProgressDialogDismisser(MainHomeActivity activity1) {
        activity = activity1;
    }

    @Override
    public void run() {
        Log.i("WEYIProgress", "Stop1");
        if (activity.alertFinishDialog != null) {
            Log.i("WEYIProgress", "Stop2");
            activity.alertFinishDialog.dismissAllowingStateLoss();
        }
    }
}
