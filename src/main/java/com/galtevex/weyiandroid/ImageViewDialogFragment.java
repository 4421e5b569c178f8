/*
 * Full-screen dialog that shows a caller-supplied bitmap and lets the user save it to the gallery.
 * A tap on the image closes it, and a long press reveals a cancel/save row whose listeners act on
 * this fragment's bitmap and confirmationLayout. The bitmap is recycled when the view is
 * destroyed, and on detach a child fragment manager field is cleared by reflection.
 */
package com.galtevex.weyiandroid;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.galtevex.weyiandroid.logging.CrashReporter;
import com.galtevex.weyiandroid.logging.UiConfigHandler;
import com.galtevex.weyiandroid.widgets.MyImageView;

import java.lang.reflect.Field;

public class ImageViewDialogFragment extends DialogFragment {

    private com.google.android.gms.analytics.Tracker tracker;
    private String screenName = "ImageView";
    private String trackerPrefix = "DialogFragment~";
    private MyImageView imageView;
    private Button cancelButton;
    private Button saveButton;
    /**
     * Set by the caller before showing. It is displayed, saved by SaveImageListener and recycled
     * in onDestroyView, so it must be non-null and cannot be drawn or saved after the view is
     * gone.
     */
    public Bitmap bitmap;

    /**
     * Shown by the long-press listener and hidden by the cancel and save listeners.
     */
    LinearLayout confirmationLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // Installs a CrashReporter as the default uncaught-exception handler and hands it the
        // previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), getActivity().getApplicationContext()));

        // Screen views are reported as "DialogFragment~ImageView".
        tracker.setScreenName(trackerPrefix + screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_image_view, container, false);
        imageView = (MyImageView) root.findViewById(R.id.fragmentImageView);
        confirmationLayout = (LinearLayout) root.findViewById(R.id.imagecapture_confirmation_layout);
        cancelButton = (Button) root.findViewById(R.id.imagecapture_cancel_btn);
        // Button labels are string resources passed through UiConfigHandler.getValueOrDefault.
        cancelButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.language_select_view_1)));
        saveButton = (Button) root.findViewById(R.id.imagecapture_save_btn);
        saveButton.setText(UiConfigHandler.getInstance().getValueOrDefault(getResources().getString(R.string.save_button)));
        imageView.setImageBitmap(bitmap);

        // These listeners hold this fragment and read its bitmap and confirmationLayout, both
        // assigned above.
        imageView.setOnClickListener(new CloseImageDialogListener(this));
        imageView.setOnLongClickListener(new ShowConfirmationLongClickListener(this));
        cancelButton.setOnClickListener(new CancelImageListener(this));
        saveButton.setOnClickListener(new SaveImageListener(this));
        return root;
    }

    /* Checks if external storage is available, for writing if requireWriteAccess is set */
    public boolean isStorageAvailable(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        // A mounted volume counts in both modes, while read-only counts only when write access is
        // not required. For example, isStorageAvailable(true) on a read-only card returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty RelativeLayout gives the dialog a full-size content view; DialogFragment later
        // installs the view returned by onCreateView as the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout mRelativeLayout = new RelativeLayout(getActivity());
        mRelativeLayout.setLayoutParams(params);

        Dialog mDialog = new Dialog(getActivity());
        // The title feature must be removed before setContentView, because window features cannot
        // be requested once content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mRelativeLayout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        // Entering and leaving use the FlipDialogAnimation style.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.FlipDialogAnimation;
        return mDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycling frees the pixel memory; the field stays non-null but the bitmap can no longer
        // be used.
        bitmap.recycle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looks up the mChildFragmentManager field declared two superclasses above
            // TextFragment and sets it to null on this instance. A missing field or denied access
            // is rethrown unchecked, which fails the detach.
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
