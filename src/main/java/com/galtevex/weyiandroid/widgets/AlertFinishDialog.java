/*
 * Builds the progress dialog's view. onCreate sets a title-free style before any view exists, and
 * onCreateView inflates the layout, fills the process text and starts the frame animation.
 * messageText stays null until onCreateView has run, so owners can change its text only after the
 * dialog is shown.
 */
package com.galtevex.weyiandroid.widgets;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

/**
 * Progress dialog shown while a request runs: the squares animation and a "process" line whose
 * text the owners may update.
 */
public class AlertFinishDialog extends DialogFragment {
    public TextView messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the view is created, or it does not take effect.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.alert_finish_dialog, container, false);
        messageText = root.findViewById(R.id.alert_finish_text);
        // The default text is passed through UiConfigHandler, which may give a configured value in
        // its place.
        messageText.setText(UiConfigHandler.getInstance().getValueOrDefault(getString(R.string.process)));
        ImageView image = root.findViewById(R.id.alert_finish_image);
        ((AnimationDrawable) image.getBackground()).start();
        return root;
    }
}
