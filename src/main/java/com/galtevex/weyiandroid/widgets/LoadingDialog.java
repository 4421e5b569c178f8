/*
 * A dialog fragment that cannot be cancelled, with a centred spinner and a text line below it,
 * built in code rather than inflated. Callers set the text through the public messageText, which
 * is created on the first onCreateView and reused after that.
 */
package com.galtevex.weyiandroid.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The loader: a spinner with a message line below it (messageText). */
public class LoadingDialog extends DialogFragment {

	public TextView messageText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside taps do not close it, so it has to be dismissed from code.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is not shown as a dialog. The title feature has to
		// be requested before the window gets its content.
		if (getDialog() != null)
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(inflater.getContext()));
		// The same TextView is kept across view re-creation so text set by callers survives. It is
		// detached from its old parent first because a view with a parent cannot be added again.
		if (messageText == null)
			messageText = new TextView(inflater.getContext());
		else if (messageText.getParent() != null)
			((ViewGroup) messageText.getParent()).removeView(messageText);
		messageText.setGravity(Gravity.CENTER);
		layout.addView(messageText);
		return layout;
	}
}
