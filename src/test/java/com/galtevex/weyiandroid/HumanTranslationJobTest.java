package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.galtevex.weyiandroid.customer.R;

import standin.Phone;
import standin.StandInService;
import standin.StartApp;

/** J26-J28: human translation (DPT lite and pro) and the pro-task wizard, from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HumanTranslationJobTest {
    private StandInService service;
    private Phone phone;

    /** The phone's photo store: each row a file, "_data" its path, read and written as streams. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        File file(Uri uri) { return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg"); }
        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(System.nanoTime()));
            File f = file(row);
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try { return new java.io.FileInputStream(f); } catch (java.io.IOException e) { throw new RuntimeException(e); }
            });
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try { return new FileOutputStream(f); } catch (java.io.IOException e) { throw new RuntimeException(e); }
            });
            return row;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file(uri).getPath()});
            return c;
        }
        @Override public int delete(Uri uri, String s, String[] a) { return file(uri).delete() ? 1 : 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        service = StandInService.start();
        phone = new Phone();
        StartApp.pointAt(phone.app, service);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private MainHomeActivity home() throws Exception {
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        phone.await(SelectLanguageActivity.class, 20000);
        phone.tap("English");
        phone.await(ConfirmationDialogActivity.class, 5000);
        phone.tap("OK");
        phone.await(TutorialViewActivity.class, 20000);
        phone.back();
        return phone.await(MainHomeActivity.class, 5000);
    }

    private boolean shows(String part) {
        for (String t : phone.texts()) if (t.contains(part)) return true;
        return false;
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getLeft() + 2, v.getTop() + 2, 0));
    }

    @Test
    public void dptLiteSendsTextVoiceAndPhotoAndShowsTheTranslatorsReplies() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        MainHomeActivity home = home();
        phone.tap("Human Translation");
        phone.runUntil(() -> home.dptFragment != null && home.dptFragment.translateToButton != null && home.dptFragment.translateToButton.getVisibility() == View.VISIBLE
                && !home.dptFragment.loadingDialog.isVisible(), 10000);
        TextChatFragment dpt = home.dptFragment;

        // the target language
        phone.tap(R.id.translate_to_button);
        phone.runUntil(() -> shows("Japanese"), 5000);
        phone.tap("Japanese");
        phone.runUntil(() -> "Japanese".contentEquals(dpt.translateToButton.getText()), 5000);

        // text
        phone.type(R.id.chat_text, "Where is the station?");
        phone.tap(R.id.enter_button);
        phone.runUntil(() -> shows("en→ja] WHERE IS THE STATION?"), 10000);
        System.out.println("TEXTS2 " + phone.texts());

        // voice: the microphone records while the button is held
        View mic = phone.find(R.id.microphoneButton);
        touch(mic, MotionEvent.ACTION_DOWN);
        Files.write(new File(Environment.getExternalStorageDirectory(), "DPT1.mp3").toPath(), new byte[3000]);
        phone.run(200);
        touch(mic, MotionEvent.ACTION_UP);
        phone.runUntil(() -> shows("3000 BYTES OF AUDIO"), 10000);
        System.out.println("TEXTS3 " + phone.texts());

        // photo from the gallery, cropped
        Uri photo = phone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (FileOutputStream out = new FileOutputStream(gallery.file(photo))) {
            Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        phone.tap(R.id.options_arrow);
        phone.tap(R.id.galleryButton);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        phone.await(com.galtevex.weyiandroid.custom.crop.CropImageActivity.class, 5000);
        phone.run(500);
        Activity crop = phone.activity();
        System.out.println("CROP " + crop.isFinishing());
        phone.tap(R.id.cropimage_crop_btn);
        System.out.println("CROPRESULT " + shadowOf(crop).getResultCode() + " " + shadowOf(crop).getResultIntent() + " vis " + home.dptFragment.isVisible());
        phone.await(MainHomeActivity.class, 5000);
        phone.runUntil(() -> shows("BYTES OF IMAGE"), 10000);
        System.out.println("TEXTS4 " + phone.texts());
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
        phone.runUntil(() -> !home.dptFragment.isAdded(), 5000);
    }

    @Test
    public void dptProListsRequestsThenRatesADoneOneAndCancelsAWaitingOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainHomeActivity home = home();
        sendToTranslator(home, "Good morning");
        service.translatorDelay(600000);
        sendToTranslator(home, "Good night");
        // The Pro home page that holds this button is never added (AppSettings.isFacebookSupported),
        // so the button's handler is called as its tap would.
        home.onRequestDPTProClick(null);
        phone.runUntil(() -> shows("Translated by Lin Mei") && shows("With Lin Mei"), 10000);

        // rate the finished translation
        phone.tap("Good morning");
        phone.runUntil(() -> shows("GOOD MORNING") && shows("Was the translation accurate?")
                && phone.find(R.id.dpt_text_pending_request_finished_btn).isEnabled(), 10000);
        ListView questions = (ListView) phone.find(R.id.rating_listview);
        ((RatingBar) questions.getChildAt(0).findViewById(R.id.rating_ratingBar)).setRating(4);
        phone.tap(R.id.dpt_text_pending_request_finished_btn);
        phone.runUntil(() -> service.translationRating("Good morning") != null, 5000);
        assertEquals(Long.valueOf(4), service.translationRating("Good morning").values().iterator().next());

        // cancel the one still with the translator
        phone.runUntil(() -> !home.textChatDialog.isAdded(), 5000);
        phone.tap("Good night");
        phone.runUntil(() -> home.textChatDialog.isVisible() && phone.find(R.id.dpt_text_pending_request_btn).isShown(), 5000);
        phone.tap(R.id.dpt_text_pending_request_btn);
        phone.runUntil(() -> shows("Cancelled"), 10000);
    }
}
