/*
 * Shows a full-screen language picker that lists either source or target languages from a
 * ChatSession. The caller sets context, loader, isSource and textFragment before showing it.
 * onResume then finds the views, labels the list and refills an MtLanguageAdapter from
 * loader.fromList or loader.toList. The back key is swallowed, so the close button's
 * CloseButtonListener is what dismisses it.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.content.Context;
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

import com.galtevex.weyiandroid.adapters.MtLanguageAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.ChatSession;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SelectLanguageFragment extends DialogFragment {

    private RelativeLayout rootLayout;
    private ListView listView;
    private ImageButton closeButton;
    private TextView languageNameLabel;
    private MtLanguageAdapter adapter;
    /**
     * Given to the adapter as its context; the caller must set it.
     */
    public Context context;
    /**
     * True lists loader.fromList under the source label, and false lists loader.toList under the
     * target label.
     */
    public boolean isSource;
    public ChatSession loader;
    /**
     * Passed through to the adapter together with this fragment.
     */
    public TextChatDialogFragment textFragment;

    /**
     * After detaching, reflection sets the private mChildFragmentManager field, found two classes
     * above TextFragment, to null on this instance; lookup or access failures are rethrown
     * unchecked.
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a title-less, black, full-screen dialog with the flip animation; the content
        // comes from onCreateView.
        RelativeLayout dialogRoot = new RelativeLayout(this.getActivity());
        // Both the root and the window below fill the screen.
        ViewGroup.LayoutParams dialogLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogRoot.setLayoutParams(dialogLayout);

        // The main dialog
        Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogRoot);

        // Configure the black background and full-screen dialog window
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        // LanguageKeyListener consumes back, so the back key leaves this dialog open.
        dialog.setOnKeyListener(new LanguageKeyListener(this));

        // Return the created dialog
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates the picker layout and keeps it in rootLayout for onResume; the child views are
        // looked up later, in onResume.
        super.getActivity();
        return null == (rootLayout = (RelativeLayout)layoutInflater.inflate(R.layout.select_translation_language, viewGroup, false))?null: rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips setup when there is no view or the fragment is not attached.
        if(rootLayout != null && isAdded()) {
            // Create lists and other basic UI Elements
            languageNameLabel = (TextView)rootLayout.findViewById(R.id.language_name_label);
            listView = (ListView)rootLayout.findViewById(R.id.language_list);
            closeButton = (ImageButton)rootLayout.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new CloseButtonListener(this));

            if (isSource) {
                languageNameLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(this
                        .getResources()
                        .getString(R.string.source_lan)));
            } else {
                languageNameLabel.setText(UiConfigHandler.getInstance().getValueOrDefault(this
                        .getResources()
                        .getString(R.string.to_lan)));
            }

            // Without a loader, the list keeps whatever adapter it already had, or none.
            if(this.loader != null) {
                // The adapter is created on the first resume that has a loader and is reused
                // afterwards, so isSource, loader and textFragment are fixed from that first call.
                if(adapter == null) {
                    adapter = new MtLanguageAdapter(context, R.layout.select_translation_language, isSource
                            , loader, this, this.textFragment);
                }

                // Clearing before refilling keeps repeated resumes from duplicating rows; each
                // list entry must be a JSONObject.
                adapter.clear();

                if (isSource) {
                    for (Object item : this.loader.fromList) {
                        adapter.addItem((JSONObject)item);
                    }
                } else {
                    for (Object item : this.loader.toList) {
                        adapter.addItem((JSONObject)item);
                    }
                }

                listView.setAdapter(adapter);
            }
        }
    }
}
