/*
 * Shows a long toast saying the entered text is too long, with the message obtained by passing the
 * Text_too_long resource string through UiConfigHandler's getValueOrDefault.
 */
package com.galtevex.weyiandroid;

import android.widget.Toast;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

class TextTooLongToast2 implements Runnable {

    final InputPanelController panelController;

    TextTooLongToast2(InputPanelController panelController) {
        this.panelController = panelController;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(panelController.fragment.getActivity(),
                UiConfigHandler.getInstance().getValueOrDefault(
                        panelController.fragment.getResources().getString(R.string.Text_too_long)),
                Toast.LENGTH_LONG);
        toast.show();
    }

}
