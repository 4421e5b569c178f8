/*
 * A full-screen dialog that lists translation languages taken from a session manager. The caller
 * sets the public fields fragment, context, languageData and options before it is shown: options
 * true picks fromList and the source title, and false picks toList and the target title.
 * onCreateView only inflates the layout. Widgets are found and the adapter is refilled in
 * onResume, so each return to the dialog rebuilds the list from the current data. The window is
 * black, untitled and fills the screen, and it ignores Back, so it closes only through the close
 * button or from code.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevex.weyiandroid.adapters.LanguageSelectAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.MtSessionManager;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class LanguageSelectDialog extends DialogFragment {

	private RelativeLayout rootView;
	public ChatFragment fragment;
	public Context context;
	private TextView titleLabel;
	private ListView languageList;
	private ImageButton closeButton;
	public MtSessionManager languageData;
	private LanguageSelectAdapter adapter;
	/**
	 * true shows the source-language list and title; false shows the target list and title.
	 */
	public boolean options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        getActivity();
        rootView = (RelativeLayout) inflater.inflate(R.layout.select_translation_language,
                container, false);
        return rootView;
    }
	
	@Override
    public void onResume() {
        super.onResume();
        // Widgets are looked up here rather than in onCreateView, so this also runs on every
        // resume after the view exists.
        if (rootView != null && isAdded()) {
	        titleLabel = (TextView) rootView
					.findViewById(R.id.language_name_label);
	        languageList = (ListView) rootView
					.findViewById(R.id.language_list);
	        closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
	        closeButton.setOnClickListener(new CloseDialogClickListener(this));
	        if(options){
	        	titleLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.source_lan)));
	        } else {
	        	titleLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(this.getResources().getString(R.string.to_lan)));
	        }
	        
	        
	        // With no language data the title is still set, but the list gets no adapter.
	        if(languageData!=null){
	        	// The adapter is built once and reused; clear() empties it before each refill so
	        	// repeated resumes do not duplicate rows.
	        	if(adapter==null){
	        		adapter = new LanguageSelectAdapter(context, R.layout.select_translation_language, options, languageData, this, fragment);
	        	}
	        	adapter.clear();
	        	if(options) {
	        		// The list is cast without a check, so any element that is not a JSONObject
	        		// throws ClassCastException in this loop.
	        		for(JSONObject o:(ArrayList<JSONObject>) languageData.fromList){
	        			adapter.addItem(o);
	        		}
	        	} else {
	        		for(JSONObject o:(ArrayList<JSONObject>) languageData.toList){
	        			adapter.addItem(o);
	        		}
	        	}
	            languageList.setAdapter(adapter);
	        }
	        
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog starts with an empty layout; the DialogFragment then replaces it with the
        // view from onCreateView.
        RelativeLayout dialogRoot = new RelativeLayout(getActivity());
        dialogRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogRoot);

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.BLACK));
        // setLayout is called after setContentView so the window is stretched to the full screen.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        
        // Back is consumed, so the close button or code must dismiss the dialog.
        dialog.setOnKeyListener(new BackKeyListener5(this));
        return dialog;
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the private mChildFragmentManager field to null by reflection after detach. The
		// field is looked up on TextFragment's grandparent class, and a missing field or denied
		// access is rethrown as RuntimeException.
		try {
			Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass()
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
