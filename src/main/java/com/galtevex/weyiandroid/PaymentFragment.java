/*
 * Dialog for paying a chosen deposit option. The owner sets option and callback before showing it.
 * Both buttons share one listener class, which picks the pay method by which button was tapped. A
 * cancel, such as a back press or an outside tap, is reported to the activity when it implements
 * PaymentLifecycleListener.
 */
package com.galtevex.weyiandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galtevex.weyiandroid.libs.PaymentCallback;
import com.galtevex.weyiandroid.model.PaymentOption;

/**
 * Shows the chosen deposit option and lets the user pay for it with Wechat or Alipay.
 */
public class PaymentFragment extends DialogFragment {
    PaymentOption option;
    PaymentCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // String.valueOf turns a null option into the title "null" instead of failing.
        return new AlertDialog.Builder(getActivity())
                .setTitle(String.valueOf(option))
                .setPositiveButton("Wechat", new PayMethodListener(this))
                .setNegativeButton("Alipay", new PayMethodListener(this))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // An activity without the listener interface gets no notice of the cancel.
        if (getActivity() instanceof PaymentLifecycleListener) {
            ((PaymentLifecycleListener) getActivity()).onPaymentCancelled();
        }
    }

    /** The positive button pays with Wechat, the negative one with Alipay. */
    static class PayMethodListener implements DialogInterface.OnClickListener {
        final PaymentFragment fragment;

        PayMethodListener(PaymentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no callback set, a tap only closes the dialog.
            if (fragment.callback == null) {
                return;
            }
            // Any button other than the positive one, here only the negative, pays with Alipay.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                fragment.callback.payWithWechat();
            } else {
                fragment.callback.payWithAlipay();
            }
        }
    }
}
