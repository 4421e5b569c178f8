/*
 * Shows a full-screen tutorial image inside a black, untitled dialog with a flip animation. The
 * image depends on the system language id in AppSettings. A touch on the image closes the dialog
 * through TutorialTouchListener, and the back key closes it through DismissKeyListener.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.settings.AppSettings;

public class TutorialDialogFragment extends DialogFragment {
	private View rootView;
	private ImageView tutorialImage;
	private AppSettings settings;
	
	public TutorialDialogFragment() {
		//Default constructor
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Full-screen black dialog with flip animation
		RelativeLayout container = new RelativeLayout(getActivity());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// A plain Dialog is built here instead of using the DialogFragment default, so that its
		// window can be made black and fill the screen.
		Dialog dialog = new Dialog(getActivity());
		// The feature has to be requested before setContentView, so this order must stay.
		dialog.requestWindowFeature(STYLE_NO_TITLE);
		dialog.setContentView(container);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
		// MATCH_PARENT for both sizes makes the dialog window cover the whole screen instead of
		// wrapping its content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
		dialog.setOnKeyListener(new DismissKeyListener(this));
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Initialize local variables
		rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
		tutorialImage = (ImageView) rootView.findViewById(R.id.m_image_view);
		settings = new AppSettings(getActivity().getApplicationContext(), getActivity());
		
		// Language id 2 selects the cn tutorial drawable. Any other id, such as 1, falls back to
		// the en drawable.
		if (settings.getSystemLanguageId() == 2) {
			tutorialImage.setBackgroundResource(R.drawable.dedicated_instruction_page_cn);
		}
		else {
			tutorialImage.setBackgroundResource(R.drawable.delicated_instruction_page_en);
		}
		
		tutorialImage.setOnTouchListener(new TutorialTouchListener(this));
		
		return rootView;
	}
}
