/*
 * Covers human translation from a trial's home screen. This includes the lite chat sending text, a
 * recording made while the microphone is held, and a cropped gallery photo. It also covers the pro
 * list, rating a finished request and cancelling a pending one, and the five-page pro-task wizard.
 * Native graphics mode makes bitmaps draw and compress with real graphics code, which the photo
 * steps use. Tests wait on the fragments held in MainHomeActivity's fields (dptFragment,
 * textChatDialog, dptProFragment, proTaskWindow). They act and check through the phone and service
 * fields of OnThePhone.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.galtevex.weyiandroid.custom.crop.CropImageActivity;
import com.galtevex.weyiandroid.customer.R;

/** Human translation (DPT lite and pro) and the pro-task wizard, from the home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HumanTranslationJobTest extends OnThePhone {
    private MainHomeActivity home() throws Exception {
        return TestSupport.trialHome(phone);
    }

    /**
     * Matches any part of any shown text. The overload below matches whole texts inside one view
     * tree.
     */
    private boolean shows(String part) {
        for (String t : phone.texts()) if (t.contains(part)) return true;
        return false;
    }

    /** Whether the view or one of its children shows the text. */
    private static boolean shows(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree from the match.
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * A single event two pixels inside the view's left and top, with down and event time 0.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getLeft() + 2, v.getTop() + 2, 0));
    }

    @Test
    public void dptLiteSendsTextVoiceAndPhotoAndShowsTheTranslatorsReplies() throws Exception {
        // The chat offers recording only on a device with a microphone.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        phone.sounds(2000);
        MainHomeActivity home = home();
        phone.tap("Human Translation");
        // Waits until the language button is shown and the loading dialog is gone, so later taps
        // reach the chat.
        phone.runUntil(() -> home.dptFragment != null && home.dptFragment.translateToButton != null
                && home.dptFragment.translateToButton.getVisibility() == View.VISIBLE && !home.dptFragment.loadingDialog.isVisible(), 10000);
        TextChatFragment dpt = home.dptFragment;

        // the target language
        phone.tap(R.id.translate_to_button);
        phone.runUntil(() -> shows("Japanese"), 5000);
        phone.tap("Japanese");
        // getText() gives a CharSequence, so contentEquals compares its characters.
        phone.runUntil(() -> "Japanese".contentEquals(dpt.translateToButton.getText()), 5000);

        // text
        phone.type(R.id.chat_text, "Where is the station?");
        phone.tap(R.id.enter_button);
        phone.runUntil(() -> shows("en→ja] WHERE IS THE STATION?"), 10000);

        // voice: the microphone records while the button is held
        View mic = phone.find(R.id.microphoneButton);
        touch(mic, MotionEvent.ACTION_DOWN);
        // While the button is held, the test writes the recording file itself. Its 3000 bytes come
        // back in the recognised text.
        Files.write(new File(phone.app.getFilesDir(), "DPT1.mp3").toPath(), new byte[3000]);
        phone.run(200);
        touch(mic, MotionEvent.ACTION_UP);
        phone.runUntil(() -> shows("en→ja] [STAND-IN SPEECH RECOGNITION: 3000 BYTES OF AUDIO]"), 10000);

        // photo from the gallery, cropped
        Uri photo = phone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = phone.app.getContentResolver().openOutputStream(photo)) {
            // A 600×500 JPEG at quality 90, written into the new media entry.
            Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        phone.tap(R.id.options_arrow);
        phone.tap(R.id.galleryButton);
        // the gallery app is not here: the user's pick comes back as its result
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        phone.await(CropImageActivity.class, 5000);
        phone.run(500);
        phone.tap(R.id.cropimage_crop_btn);
        phone.await(MainHomeActivity.class, 5000);
        // The reply for the image shows that the crop produced an image and that it was sent.
        phone.runUntil(() -> shows("en→ja] [STAND-IN IMAGE READING: "), 10000);
    }

    /** Opens DPT lite from the home screen, sends a text and closes it again. */
    private void sendToTranslator(MainHomeActivity home, String text) throws Exception {
        phone.tap("Human Translation");
        phone.runUntil(() -> home.dptFragment != null && home.dptFragment.isVisible() && home.dptFragment.translateToButton != null
                && home.dptFragment.translateToButton.getVisibility() == View.VISIBLE && !home.dptFragment.loadingDialog.isVisible(), 10000);
        phone.type(R.id.chat_text, text);
        phone.tap(R.id.enter_button);
        phone.runUntil(() -> shows(text), 5000);
        phone.tap(R.id.close_button);
        // Waits until the fragment is removed, so the next open starts fresh.
        phone.runUntil(() -> !home.dptFragment.isAdded(), 5000);
    }

    @Test
    public void dptProListsRequestsThenRatesADoneOneAndCancelsAWaitingOne() throws Exception {
        MainHomeActivity home = home();
        sendToTranslator(home, "Good morning");
        // A 600000 ms delay keeps the second request with the translator for the rest of the test.
        service.translatorDelay(600000);
        sendToTranslator(home, "Good night");
        // The Pro home page that holds this button is never added (AppSettings.isFacebookSupported),
        // so the button's handler is called as its tap would.
        home.onRequestDPTProClick(null);
        // Waits until both requests are listed, the finished one and the pending one.
        phone.runUntil(() -> shows("Translated by Lin Mei") && shows("With Lin Mei"), 10000);

        // rate the finished translation
        phone.tap("Good morning");
        // The finish button becomes enabled only once the rating questions are loaded.
        phone.runUntil(() -> shows("GOOD MORNING") && shows("Was the translation accurate?")
                && phone.find(R.id.dpt_text_pending_request_finished_btn).isEnabled(), 10000);
        ListView questions = (ListView) phone.find(R.id.rating_listview);
        ((RatingBar) questions.getChildAt(0).findViewById(R.id.rating_ratingBar)).setRating(4);
        phone.tap(R.id.dpt_text_pending_request_finished_btn);
        // The service keys ratings by the request's text, and is null until one arrives.
        phone.runUntil(() -> service.translationRating("Good morning") != null, 5000);
        // One question was rated, so the first value is that answer, 4, stored as Long.
        assertEquals(Long.valueOf(4), service.translationRating("Good morning").values().iterator().next());

        // cancel the one still with the translator
        phone.runUntil(() -> !home.textChatDialog.isAdded(), 5000);
        phone.tap("Good night");
        // "Good night" is also shown in the list behind the dialog, so the match is limited to the
        // dialog's own views.
        phone.runUntil(() -> home.textChatDialog.isVisible() && shows(home.textChatDialog.getView(), "Good night"), 5000);
        phone.tap(R.id.dpt_text_pending_request_btn);
        phone.runUntil(() -> shows("Cancelled"), 10000);
    }

    /**
     * Wizard pages are counted from 0.
     */
    private int wizardPage() {
        return ((ViewPager) phone.find(R.id.protask_pager)).getCurrentItem();
    }

    @Test
    public void aNewProRequestWalksThroughTheProTaskWizard() throws Exception {
        MainHomeActivity home = home();
        home.onRequestDPTProClick(null);
        phone.runUntil(() -> home.dptProFragment.isVisible(), 5000);
        phone.tap(R.id.dpt_add_button);
        // Chinese is shown as the preset language when the new request's chat opens.
        phone.runUntil(() -> home.textChatDialog != null && home.textChatDialog.isVisible() && shows("Chinese"), 5000);
        phone.type(R.id.dpt_text_chat_text, "Please translate my contract");
        // the enter button asks for confirmation; its OK opens the wizard
        phone.tap(R.id.dpt_text_enter_button);
        phone.runUntil(() -> phone.find(R.id.alert_second_button) != null, 5000);
        phone.tap(R.id.alert_second_button);
        phone.runUntil(() -> home.proTaskWindow != null && home.proTaskWindow.isVisible(), 5000);

        // Each tap below moves the wizard one page: category, quality, date and time, estimate,
        // then name and price.
        assertEquals(0, wizardPage());
        phone.tap(R.id.pro_task_category_square_one);
        phone.runUntil(() -> wizardPage() == 1, 5000);
        phone.tap(R.id.pro_task_quality_square_two);
        phone.runUntil(() -> wizardPage() == 2, 5000);
        phone.tap(R.id.pro_task_datetime_done_btn);
        phone.runUntil(() -> wizardPage() == 3, 5000);
        phone.tap(R.id.pro_task_estimate_name_own_btn);
        phone.runUntil(() -> wizardPage() == 4, 5000);
        phone.type(R.id.pro_task_nameprice_price_edittext, "120");
        phone.tap(R.id.pro_task_nameprice_post_btn);
        // Posting closes the wizard and opens the cancellation insurance dialog.
        phone.runUntil(() -> !home.proTaskWindow.isAdded() && phone.find(R.id.pro_task_cancel_insurance_ok_btn) != null, 5000);
        // one cancellation insurance dialog: OK closes it
        phone.tap(R.id.pro_task_cancel_insurance_ok_btn);
        phone.runUntil(() -> phone.find(R.id.pro_task_cancel_insurance_ok_btn) == null, 5000);
        // The request's chat stays open under the closed dialogs.
        assertTrue(home.textChatDialog.isVisible());
    }
}
