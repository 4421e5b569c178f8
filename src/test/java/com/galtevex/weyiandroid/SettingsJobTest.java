/*
 * Drives the app on a Robolectric device from the launcher through the trial and signed-in
 * settings screens, then checks both what the screens show and what the test service stored. The
 * helpers build on each other in order: openSettingsFromHome reaches the trial settings page,
 * signIn seeds an account and signs in through that page back to home, and openAccount goes from
 * home to the account screen. skills and removeSkill read and act on the language list of
 * whichever screen is current. uploadedPhoto decodes the photo the service holds for EMAIL. Most
 * waits poll with runUntil or await under a timeout, because screen changes and service replies
 * finish asynchronously.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.galtevex.weyiandroid.custom.crop.CropImageActivity;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.libs.ImageUtils;
import com.galtevex.weyiandroid.model.LanguageEntry;

/** Account, settings pages, app language, trial native language, language skills, proficiency. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest extends OnThePhone {
    /**
     * signIn seeds the service account with these credentials and types them on the sign-in
     * screen, and every service lookup in this class is keyed on EMAIL.
     */
    private static final String EMAIL = "ann.lee@example.com", PASSWORD = "secret1";

    /**
     * The app's main preferences file, opened with mode 0 (private), from which the tests read the
     * language code and the Trial flag.
     */
    private SharedPreferences prefs() {
        return phone.app.getSharedPreferences("Weyi", 0);
    }

    /** A new device from the launcher to the trial home screen, then the gear. */
    private void openSettingsFromHome() throws Exception {
        // trialHome leaves the device on the trial home screen, and the gear is the
        // action_settings menu item, clicked through the activity's shadow.
        TestSupport.trialHome(phone);
        shadowOf(phone.activity()).clickMenuItem(R.id.action_settings);
    }

    /** Trial settings → my account → sign in with the account → home → gear → the signed-in settings. */
    private void signIn(int registrationStatus) throws Exception {
        // The account must exist on the service before the app asks for it, and registrationStatus
        // decides where the app goes after sign-in: 999 for a finished registration, 4 for the
        // language step, as the tests below use them.
        service.addAccount(EMAIL, PASSWORD, "Ann Lee", "5551234567", registrationStatus);
        openSettingsFromHome();
        phone.await(SettingsTrialPage.class, 5000);
        phone.tap(R.id.profile_avatar_btn);
        phone.await(SigninActivity.class, 5000);
        phone.type(R.id.signin_emailTextField, EMAIL).type(R.id.signin_passwordField, PASSWORD).tap(R.id.signinBtn);
        // A sign-in lands on the tutorial first, and back leaves it for home.
        phone.await(TutorialViewActivity.class, 10000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
        // The email showing up in the separate WeyiCustomer preferences file marks the sign-in
        // reply as handled, so callers can count on the signed-in state.
        phone.runUntil(() -> EMAIL.equals(phone.app.getSharedPreferences("WeyiCustomer", 0).getString("Email", "")), 10000);
    }

    @Test
    public void trialSettingsFromTheGear() throws Exception {
        openSettingsFromHome();
        phone.await(SettingsTrialPage.class, 5000);
        // Both the language label and the sign-out row must render before the check, and after
        // that no text on the page may read "* * *".
        phone.runUntil(() -> phone.texts().contains("English") && phone.texts().contains("Sign out"), 5000);
        assertFalse(phone.texts().toString(), phone.texts().contains("* * *"));
    }

    private String text(int id) {
        // String.valueOf gives "null" for a null text instead of throwing, so equality checks
        // inside runUntil simply fail and polling goes on.
        return String.valueOf(((TextView) phone.find(id)).getText());
    }

    @Test
    public void appLanguageSwitchesTheLabels() throws Exception {
        openSettingsFromHome();
        phone.await(SettingsTrialPage.class, 5000);
        phone.tap("App language");
        phone.await(SelectLanguageActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("简体中文"), 5000);
        phone.tap("简体中文");
        phone.await(SettingsTrialPage.class, 5000);
        // Picking Simplified Chinese stores the code zh-CN and relabels the page, so the settings
        // title is looked for in Chinese.
        assertEquals("zh-CN", prefs().getString("SystemLanguageCode", ""));
        assertEquals("简体中文", text(R.id.settings_system_language_tv));
        assertTrue(phone.texts().toString(), phone.texts().contains("设置"));
    }

    @Test
    public void trialNativeLanguage() throws Exception {
        openSettingsFromHome();
        phone.await(SettingsTrialPage.class, 5000);
        phone.runUntil(() -> text(R.id.native_language_tv).equals("English"), 5000);
        phone.tap("Native language");
        phone.await(SelectLanguageActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("French"), 5000);
        phone.tap("French");
        // Changing the native language asks for confirmation, and the trial page shows French only
        // after OK.
        phone.await(ConfirmationDialogActivity.class, 5000);
        phone.tap("OK");
        phone.await(SettingsTrialPage.class, 5000);
        phone.runUntil(() -> text(R.id.native_language_tv).equals("French"), 5000);
    }

    /** The account screen from the signed-in settings. */
    private void openAccount() throws Exception {
        // Called after signIn, whose last screen is home, so the gear now opens SettingsActivity
        // rather than the trial page.
        shadowOf(phone.activity()).clickMenuItem(R.id.action_settings);
        phone.await(SettingsActivity.class, 5000);
        phone.tap(R.id.profile_avatar_btn);
        phone.await(AccountActivity.class, 5000);
        // A list holding English alone shows the account data has loaded, and the tests that add
        // or remove skills start from that state.
        phone.runUntil(() -> skills().equals(Arrays.asList("English")), 5000);
    }

    /** The user touches the profile photo and picks a source from the dialog. */
    private void pickPhotoFrom(String source) throws Exception {
        View photo = phone.find(R.id.account_profile_image);
        // The photo reacts to a touch down/up pair at (10,10) rather than to performClick, and
        // once the chooser's entry text appears it is tapped.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        phone.runUntil(() -> phone.texts().contains(source), 2000).tap(source);
    }

    /** A photo as a camera writes it: a JPEG at the given media row. */
    private void writePhoto(Uri uri, int color) throws Exception {
        // A flat 600×450 colour compressed as JPEG at quality 90 into the content URI, so the app
        // reads it as a real camera or gallery file, and one colour keeps the middle pixel
        // predictable.
        Bitmap bitmap = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = phone.app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The crop screen opens on the photo; the user crops it and is back on the account screen. */
    private void crop() throws Exception {
        phone.await(CropImageActivity.class, 5000);
        // A short run lets the crop view lay out before its button is pressed.
        phone.run(300);
        phone.tap(R.id.cropimage_crop_btn);
        phone.await(AccountActivity.class, 5000);
    }

    /** The middle pixel of the profile photo the service holds, or 0. */
    private int uploadedPhoto() {
        // ImageData is a Base64 string on the service account, and before any upload it is null,
        // so 0 is returned, which fails every colour check and keeps polling.
        String data = (String) service.account(EMAIL).get("ImageData");
        if (data == null) return 0;
        Bitmap photo = new ImageUtils(phone.app).decodeBase64(data);
        return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    }

    @Test
    public void accountScreenNamePasswordAndPhoto() throws Exception {
        signIn(999);
        openAccount();
        // The stored number is shown formatted: 5551234567 becomes (555) 123-4567.
        assertEquals("Ann Lee", text(R.id.account_profile_name));
        assertEquals(EMAIL, text(R.id.account_profile_email));
        assertEquals("(555) 123-4567", text(R.id.account_profile_mobile));
        assertFalse(phone.texts().toString(), phone.texts().contains("* * *"));

        // languages: add one, remove the other
        phone.tap("Add a language");
        phone.await(SelectLanguageActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("French"), 5000).tap("French");
        phone.await(AccountActivity.class, 5000);
        phone.runUntil(() -> skills().equals(Arrays.asList("English", "French")), 5000);
        // Row 0 is English, so after removal the service's Languages map must equal exactly {4=1}.
        removeSkill(0);
        phone.runUntil(() -> skills().equals(Arrays.asList("French")), 5000);
        assertEquals(Collections.singletonMap(4, 1), service.account(EMAIL).get("Languages"));

        phone.tap("Ann Lee");
        phone.await(ResetNameActivity.class, 5000);
        phone.type(R.id.name_TextField, "Ann Chen").tap(R.id.actionbar_rt_text_btn);
        // The AccountActivity instance is kept because its shadow later yields the camera and
        // gallery intents it starts.
        AccountActivity account = phone.await(AccountActivity.class, 5000);
        phone.runUntil(() -> "Ann Chen".equals(service.account(EMAIL).get("Name")), 5000);
        assertEquals("Ann Chen", text(R.id.account_profile_name));

        phone.tap(R.id.account_changepass_title);
        phone.await(ResetPasswordActivity.class, 5000);
        phone.type(R.id.new_password_TextField, "better22").type(R.id.confirm_password_TextField, "better22").tap(R.id.actionbar_rt_text_btn);
        phone.await(SuccessDialogActivity.class, 5000);
        // The service must already hold the new password when the success dialog shows.
        assertEquals("better22", service.account(EMAIL).get("Password"));
        phone.tap(R.id.success_dialog_ok_btn);
        phone.await(AccountActivity.class, 5000);

        // the camera app writes the photo where it was asked to and answers OK; then the crop screen
        pickPhotoFrom("Camera");
        // The camera intent's EXTRA_OUTPUT is the URI the app wants filled, so the test writes the
        // photo there before answering RESULT_OK with an empty intent.
        Intent capture = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        writePhoto((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.rgb(200, 40, 40));
        shadowOf(account).receiveResult(capture, Activity.RESULT_OK, new Intent());
        crop();
        // Red 200 and green 40 were written, and after JPEG, crop and upload the middle pixel must
        // still have red above 170 and green below 70, read again on each poll until the upload
        // arrives.
        phone.runUntil(() -> Color.red(uploadedPhoto()) > 170 && Color.green(uploadedPhoto()) < 70, 5000);
        assertEquals(".jpg", service.account(EMAIL).get("ImageType"));

        // a photo already on the phone, picked in the gallery app
        Uri stored = phone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writePhoto(stored, Color.rgb(30, 60, 210));
        pickPhotoFrom("Photos");
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(stored));
        crop();
        // Blue 210 and red 30 were written, so blue above 170 and red below 70 show that the
        // gallery photo replaced the red camera one.
        phone.runUntil(() -> Color.blue(uploadedPhoto()) > 170 && Color.red(uploadedPhoto()) < 70, 5000);
    }

    /** The rows of the language skill list (the screen scrolls: all rows, not only those in view). */
    private List<String> skills() {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) phone.find(R.id.language_skills_listview);
        // The rows are read from the adapter, not from child views, since only rows in view have
        // views. A missing list or adapter gives an empty list, which keeps runUntil polling.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((LanguageEntry) list.getAdapter().getItem(i)).getLanguageName());
        }
        return out;
    }

    /** The user taps the remove button of a row of the language skill list. */
    private void removeSkill(int row) throws Exception {
        ListView list = (ListView) phone.find(R.id.language_skills_listview);
        // Unlike skills, this needs the row's view for its remove button, so it waits up to 2 s
        // for the row to be laid out.
        phone.runUntil(() -> list.getChildAt(row) != null, 2000);
        list.getChildAt(row).findViewById(R.id.add_language_remove_btn).performClick();
    }

    @Test
    public void languageSkillsOfAnUnfinishedRegistration() throws Exception {
        // signed in with an account whose registration stopped at the language step; the next start goes there
        signIn(4);
        // Relaunching through the launcher intent makes the app resume the unfinished registration
        // on LanguageSkillsActivity, with 20 s allowed for startup.
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        phone.await(LanguageSkillsActivity.class, 20000);
        phone.runUntil(() -> skills().equals(Arrays.asList("English")), 5000);

        phone.tap("Add a language");
        phone.await(SelectLanguageActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("French"), 5000).tap("French");
        phone.await(LanguageSkillsActivity.class, 5000);
        phone.runUntil(() -> skills().equals(Arrays.asList("English", "French")), 5000);

        removeSkill(0);
        phone.runUntil(() -> skills().equals(Arrays.asList("French")), 5000);
        // The service must hold the same result as on the account screen.
        assertEquals(Collections.singletonMap(4, 1), service.account(EMAIL).get("Languages"));

        phone.tap(R.id.language_next_btn);
        phone.await(TutorialViewActivity.class, 5000);
        // Next completes the registration, and the service status turns to 999 asynchronously,
        // hence the polling.
        phone.runUntil(() -> service.registrationStatus(EMAIL) == 999, 5000);
    }

    @Test
    public void proficiencyOfANewLanguage() throws Exception {
        signIn(999);
        // nothing in the app starts this screen: opened directly, as the account screen would for a new language
        phone.launch(new Intent(phone.app, ProficiencyActivity.class).putExtra("CallingActivity", "AccountActivity")
                .putExtra("SystemLanguage", false).putExtra("LanguageId", 6));
        // The extras name the account screen as caller, mark the language as not the system
        // language and give id 6. Choosing a level returns to the account screen.
        phone.runUntil(() -> phone.texts().contains("Highly proficient"), 5000);
        phone.tap("Highly proficient");
        phone.await(AccountActivity.class, 5000);
        phone.runUntil(() -> skills().contains("German"), 5000);
        // The service's Languages map is keyed by language id, and id 6, listed on screen as
        // German, must map to 3 after Highly proficient.
        assertEquals(Integer.valueOf(3), ((Map<?, ?>) service.account(EMAIL).get("Languages")).get(6));
    }

    @Test
    public void signedInSettingsFromTheGear() throws Exception {
        signIn(999);
        // The default true makes a missing Trial key fail, so signing in must actually write
        // false.
        assertFalse(prefs().getBoolean("Trial", true));
        shadowOf(phone.activity()).clickMenuItem(R.id.action_settings);
        phone.await(SettingsActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Ann Lee") && phone.texts().contains(EMAIL));
        assertFalse(phone.texts().toString(), phone.texts().contains("* * *"));
    }
}
