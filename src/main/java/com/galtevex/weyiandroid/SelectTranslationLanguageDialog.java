/*
 * Full-screen black dialog listing languages for translation. The caller sets the public fields
 * before showing it: isSourceMode picks the label and either languageData.fromList or toList,
 * while context, languageData and languageSelectListener are handed to the list adapter.
 * onCreateView only inflates the layout; onResume wires the close button and refills the list on
 * each resume. The back key is consumed by BackKeyListener, so the close button is the way to
 * dismiss.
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

import com.galtevex.weyiandroid.adapters.SourceLanguageAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.MtManager;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SelectTranslationLanguageDialog extends DialogFragment {
    private TextView nameLabel;
    private ImageButton closeButton;
    private ListView languageList;
    public boolean isSourceMode;
    public TextChatFragment languageSelectListener;
    private RelativeLayout rootLayout;
    public Context context;
    public MtManager languageData;
    private SourceLanguageAdapter adapter;

    /**
     * Only inflates the layout; views are looked up in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.select_translation_language,
                container, false);


        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootLayout != null && isAdded()) {
            nameLabel = (TextView) rootLayout.findViewById(R.id.language_name_label);
            languageList = (ListView) rootLayout.findViewById(R.id.language_list);
            closeButton = (ImageButton) rootLayout.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new DismissClickListener(this));
            if (isSourceMode) {
                nameLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.source_lan)));
            } else {
                nameLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.to_lan)));
            }
            // Without languageData the list gets no adapter and stays empty.
            if (languageData != null) {
                // The adapter is built once and reused. Clearing it before refilling keeps
                // repeated resumes from duplicating entries.
                if (adapter == null) {
                    adapter = new SourceLanguageAdapter(context,
                            R.layout.select_translation_language, isSourceMode,
                            languageData, this,
                            languageSelectListener);
                }
                adapter.clear();
                if (isSourceMode) {
                    for (JSONObject lan : languageData.fromList) {
                        adapter.addItem(lan);
                    }
                } else {
                    for (JSONObject lan : languageData.toList) {
                        adapter.addItem(lan);
                    }
                }
                languageList.setAdapter(adapter);
            }
        }
    }

    /**
     * Builds a title-less dialog around an empty full-screen RelativeLayout with a black
     * background and a match-parent window. It adds the flip animation and a key listener that
     * swallows back presses.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup.LayoutParams fullScreenParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(fullScreenParams);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        dialog.setOnKeyListener(new BackKeyListener(this));
        return dialog;
    }

    /**
     * Same as in ConnectingDialog: nulls mChildFragmentManager reflectively on this fragment, and
     * a missing field or denied access is rethrown as RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = TextFragment.class.getSuperclass().getSuperclass().getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
