/*
 * Tests the machine-translation chat of a trial. It covers typed and spoken translation, choosing
 * and swapping languages, a camera photo with playback and full-size views, restoring after a
 * restart or a reinstall, and redoing a block or sending it to a human. Each test enters through
 * openChat(), which also dismisses the first-run help. row() finds chat rows by adapter position
 * and returns null for rows off screen, so row checks go through visible(). Speech is made by
 * holding the microphone while the test writes the recording file the fragment reads, so the
 * file's size appears in the recognised text.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevex.weyiandroid.custom.crop.CropImageActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.TextBlock3;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.Phone;

/** The machine-translation chat, opened from the home screen of a trial. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineTranslationJobTest extends OnThePhone {
    @Before
    public void setUp() throws Exception {
        // the phone has a microphone; each recording plays 2.5 s
        phone.sounds(2500);
        // Recording is offered only where this feature is present.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
    }

    /** As StartJobTest: a new device chooses its language, skips the tutorial and opens the chat. */
    private ChatFragment openChat() throws Exception {
        MainHomeActivity home = TestSupport.trialHome(phone);
        phone.tap("Machine Translation");
        phone.runUntil(() -> shows("Type or speak, and the translation appears right away."), 10000);
        // the first-run help over the chat goes at a touch
        phone.find(R.id.tutorial_imag).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The chat fragment is registered under the tag "Text".
        return (ChatFragment) home.getSupportFragmentManager().findFragmentByTag("Text");
    }

    /**
     * Matches any part of any shown text.
     */
    private boolean shows(String part) {
        for (String t : phone.texts()) if (t.contains(part)) return true;
        return false;
    }

    /**
     * The view with this id must be a TextView on screen.
     */
    private String text(int id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private void translate(String typed, String expected) throws Exception {
        // type returns the phone, so the tap chains on it.
        phone.type(R.id.chat_text, typed).tap(R.id.enter_button);
        phone.runUntil(() -> shows(expected), 10000);
    }

    /** The user holds the microphone; the phone's recorder writes so many bytes meanwhile. */
    private void speak(ChatFragment chat, int bytes) throws Exception {
        View mic = phone.find(R.id.microphoneButton);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, mic.getLeft() + 2, mic.getTop() + 2, 0));
        // The file name comes from the fragment's retryIndex, and its size is the bytes of audio
        // the recognition reports.
        Files.write(new File(phone.app.getFilesDir(), chat.retryIndex + ".mp3").toPath(), new byte[bytes]);
        // The button is held for 300 ms before it is released.
        phone.run(300);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mic.getLeft() + 2, mic.getTop() + 2, 0));
    }

    /**
     * Two taps 100 ms apart, each lifted 50 ms after its down, which is well within the platform's
     * usual double-tap timeout.
     */
    private void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The view with the id in the chat row at the position, if that row is on screen. */
    private View row(int position, int id) {
        ListView list = (ListView) phone.find(R.id.chat_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // getPositionForView maps a visible child view back to its adapter position.
            if (list.getPositionForView(list.getChildAt(i)) == position) return list.getChildAt(i).findViewById(id);
        }
        return null;
    }

    private boolean visible(int position, int id) {
        View v = row(position, id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void typeAndTranslateChangeAndSwapLanguagesThenRestore() throws Exception {
        ChatFragment chat = openChat();
        // A new chat starts from English to Chinese.
        translate("Where is the station?", "[stand-in machine translation en→zh] WHERE IS THE STATION?");
        // The intro text goes once the first message is sent.
        assertFalse(shows("Type or speak"));
        assertEquals("English", text(R.id.translate_from_button));
        assertEquals("Chinese", text(R.id.translate_to_button));

        // the source language, from a list that holds each language once
        phone.tap(R.id.translate_from_button);
        phone.runUntil(() -> shows("Translate from") && shows("Japanese"), 5000);
        // 8 entries, each language once.
        assertEquals(8, ((ListView) phone.find(R.id.language_list)).getAdapter().getCount());
        phone.tap("Japanese");
        // The chooser closes and the button shows the pick.
        phone.runUntil(() -> !shows("Translate from") && text(R.id.translate_from_button).equals("Japanese"), 5000);
        // the target language
        phone.tap(R.id.translate_to_button);
        phone.runUntil(() -> shows("Translate to") && shows("French"), 5000);
        phone.tap("French");
        phone.runUntil(() -> !shows("Translate to") && text(R.id.translate_to_button).equals("French"), 5000);
        translate("Good morning", "[stand-in machine translation ja→fr] GOOD MORNING");
        // swapped
        phone.tap(R.id.translate_switch_to_from_image);
        // The swap exchanges both buttons.
        phone.runUntil(() -> text(R.id.translate_from_button).equals("French") && text(R.id.translate_to_button).equals("Japanese"), 5000);
        translate("Thank you", "[stand-in machine translation fr→ja] THANK YOU");

        // closed and opened again: the same conversation
        phone.tap(R.id.close_button);
        phone.runUntil(() -> !chat.isAdded(), 5000);
        phone.tap("Machine Translation");
        // Reopened in the same run, the chat shows the earlier messages.
        phone.runUntil(() -> shows("fr→ja] THANK YOU") && shows("en→zh] WHERE IS THE STATION?"), 5000);

        // the app ends; started again, the chat restores the session from the phone's storage
        phone.quit();
        phone = new Phone(service).sounds(2500);
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        // A new launch shows the tutorial first, and back leaves it for the home screen.
        phone.await(TutorialViewActivity.class, 20000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
        phone.tap("Machine Translation");
        phone.runUntil(() -> shows("en→zh] WHERE IS THE STATION?") && shows("ja→fr] GOOD MORNING") && shows("fr→ja] THANK YOU"), 10000);
        // The swapped language pair is restored too.
        assertEquals("French", text(R.id.translate_from_button));
        assertEquals("Japanese", text(R.id.translate_to_button));
        translate("See you", "[stand-in machine translation fr→ja] SEE YOU");
    }

    @Test
    public void voiceAndPhotoPlaybackImageAndTextViewsAndDownload() throws Exception {
        ChatFragment chat = openChat();
        MainHomeActivity home = (MainHomeActivity) phone.activity();

        // voice: recognised, translated, and shown with its length
        speak(chat, 4000);
        phone.runUntil(() -> shows("en→zh] [STAND-IN SPEECH RECOGNITION: 4000 BYTES OF AUDIO]"), 10000);
        assertTrue(phone.texts().contains("[stand-in speech recognition: 4000 bytes of audio]"));
        // The duration shown comes from the 2500 ms set by sounds(2500).
        assertTrue(phone.texts().contains("2.5\""));

        // photo: the camera app writes it where asked and answers OK; then the crop screen
        phone.tap(R.id.options_arrow);
        phone.tap(R.id.cameraButton);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 160, 60));
        // The photo is written to the URI the app passed as EXTRA_OUTPUT, so the OK result needs
        // no data of its own.
        try (OutputStream out = phone.app.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        phone.await(CropImageActivity.class, 5000);
        phone.run(300);
        phone.tap(R.id.cropimage_crop_btn);
        phone.await(MainHomeActivity.class, 5000);
        // The photo's block is the second row, at position 1, after the voice at 0.
        phone.runUntil(() -> shows("en→zh] [STAND-IN IMAGE READING:") && visible(1, R.id.photo), 10000);

        // playback
        phone.tap(R.id.audio_icon);
        // Both the fragment's flag and its player report playback.
        phone.runUntil(() -> chat.audioPlaying && chat.activeAudio.isPlaying(), 2000);
        // the photo full size, closed with a tap
        phone.tap(R.id.photo);
        phone.runUntil(() -> phone.find(R.id.fragmentImageView) != null, 2000);
        // The full-size view holds a decoded bitmap.
        assertTrue(((ImageView) phone.find(R.id.fragmentImageView)).getDrawable() instanceof BitmapDrawable);
        phone.tap(R.id.fragmentImageView);
        phone.runUntil(() -> phone.find(R.id.fragmentImageView) == null, 2000);
        // the text in a view of its own
        doubleTap(phone.find(R.id.provider_bubble_text));
        phone.runUntil(() -> phone.find(R.id.fragmentTextView) != null, 2000);
        // The double tap opens the voice block's recognised text on its own.
        assertEquals("[stand-in speech recognition: 4000 bytes of audio]", text(R.id.fragmentTextView));

        // the app is installed again on this phone: the chat downloads the voice and the photo the service holds
        phone.quit();
        // Clears every preferences file and the files directory. Only the service keeps the
        // session, so the chat has to download it.
        for (File f : new File(phone.app.getApplicationInfo().dataDir, "shared_prefs").listFiles()) {
            phone.app.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        FileUtils.deleteDirectory(phone.app.getFilesDir());
        phone = new Phone(service).sounds(2500);
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        phone.await(TutorialViewActivity.class, 20000);
        phone.back();
        MainHomeActivity again = phone.await(MainHomeActivity.class, 5000);
        phone.tap("Machine Translation");
        // The photo's drawable appears only after its download finishes.
        phone.runUntil(() -> shows("2.5\"") && visible(1, R.id.photo) && ((ImageButton) row(1, R.id.photo)).getDrawable() != null, 10000);
        ChatFragment restored = (ChatFragment) again.getSupportFragmentManager().findFragmentByTag("Text");
        // Block 0 is the voice and block 1 the picture, in the order they were sent.
        TextBlock3 voice = restored.sessionManager.blocks.get(0), picture = restored.sessionManager.blocks.get(1);
        // Both downloads report success.
        assertTrue(voice.mAudio.isSuccessful && picture.mImage.finishDownload);
        assertNotNull(picture.mImage.imageObject.getString("ImageData"));
        assertTrue(shows("[STAND-IN IMAGE READING:"));
    }

    @Test
    public void redoATranslationAndAskAHumanForABlock() throws Exception {
        ChatFragment chat = openChat();

        // while the machine still works on a voice message, the user has it translated again
        speak(chat, 3000);
        // While the first block is still being worked on, both its redo and human buttons are
        // shown.
        phone.runUntil(() -> visible(0, R.id.redo_imageview) && visible(0, R.id.real_person_imageview), 10000);
        // Rows share view ids, so the click goes to row 0's own view.
        row(0, R.id.redo_imageview).performClick();
        phone.runUntil(() -> shows("Translate it again by machine?"), 5000);
        phone.tap("Translate again");
        // The reply for the second attempt replaces the first.
        phone.runUntil(() -> shows("[stand-in machine translation en→zh, attempt 2] [STAND-IN SPEECH RECOGNITION: 3000 BYTES OF AUDIO]"), 10000);
        // The redo button goes once the retry is done.
        phone.runUntil(() -> !visible(0, R.id.redo_imageview), 2000);

        // another one goes to a human translator, who answers in the chat
        speak(chat, 5000);
        // The second voice block is row 1.
        phone.runUntil(() -> visible(1, R.id.real_person_imageview), 10000);
        row(1, R.id.real_person_imageview).performClick();
        phone.runUntil(() -> shows("Send it to a human translator?"), 5000);
        phone.tap("OK");
        // The human's reply arrives, and the block shows the human-translation marker.
        phone.runUntil(() -> shows("en→zh] [STAND-IN SPEECH RECOGNITION: 5000 BYTES OF AUDIO]") && visible(1, R.id.bubble_dpt_image), 15000);
        assertTrue(phone.texts().toString(), shows("[stand-in translator "));
        // The human's answer is shown for this block, not a machine one.
        assertFalse(shows("[stand-in machine translation en→zh] [STAND-IN SPEECH RECOGNITION: 5000"));
    }
}
