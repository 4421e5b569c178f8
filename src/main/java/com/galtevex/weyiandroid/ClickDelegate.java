package com.galtevex.weyiandroid;

import android.view.View;

class ClickDelegate implements View.OnClickListener{
    final CallConnectedDialogFragment target;

 /*
 * Construct anonymous class that delegates to method
 *      keep a reference to the invoking instance, and invoke
 *      the target's click handler.
 *
 */
    ClickDelegate(CallConnectedDialogFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v){
        // Every click goes to onSpeakerClick whatever view was tapped, so one instance can serve
        // several views.
        target.onSpeakerClick(v);
    }
}
