/*
 * Walks registration and password reset against the service started for each test. It covers
 * reaching sign-in from trial settings, the email, phone and password form, choosing a region, the
 * confirmation and code screens, the profile photo and languages, and finally home. setUp counts
 * every CodeVerificationActivity created, through an application lifecycle callback, so tests can
 * prove that the code screen opens only once, even after a resend. signin() reaches the sign-in
 * screen, and registerUpToTheCode() goes on through the form and the confirmation. Tests read
 * codes and registration status straight from the service to drive each step and check it. Status
 * values are compared as plain numbers: 0 after a refused or cancelled registration, 2 while
 * confirmation is asked, 3 after the code, and 999 after the languages.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.galtevex.weyiandroid.custom.crop.CropImageActivity;
import com.galtevex.weyiandroid.customer.R;

/** Registration from the trial settings' sign-in screen (region, phone code, profile, languages) and password reset. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterJobTest extends OnThePhone {
    private static final String EMAIL = "ann@example.com";
    /** How many code screens the app opened. */
    private int codeScreens;

    @Before
    public void setUp() throws Exception {
        // Only onActivityCreated acts. JUnit makes a new test instance for each test, so
        // codeScreens starts at 0 every time.
        phone.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { if (a instanceof CodeVerificationActivity) codeScreens++; }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /** From the launcher to the trial home screen, then gear → trial settings → my account → sign-in. */
    private SigninActivity signin() throws Exception {
        // trialHome returns the home activity, and its settings menu item is clicked directly.
        shadowOf(TestSupport.trialHome(phone)).clickMenuItem(R.id.action_settings);
        phone.await(SettingsTrialPage.class, 5000);
        phone.tap(R.id.profile_avatar_btn);
        return phone.await(SigninActivity.class, 5000);
    }

    /** Sign-in → create an account → fill the form → confirm the number → the code screen. */
    private CodeVerificationActivity registerUpToTheCode() throws Exception {
        return registerUpToTheCode(EMAIL);
    }

    private CodeVerificationActivity registerUpToTheCode(String email) throws Exception {
        signin();
        phone.tap(R.id.registerBtn);
        phone.await(RegisterActivity.class, 5000);
        // type returns the phone, so the calls chain; 5551234567 goes with the default +1 prefix.
        phone.type(R.id.register_emailTextField, email).type(R.id.register_phoneTextField, "5551234567").type(R.id.register_passwordField, "secret1");
        phone.tap(R.id.nextBtn);
        phone.await(ConfirmationDialogActivity.class, 5000);
        phone.tap("Confirm");
        return phone.await(CodeVerificationActivity.class, 5000);
    }

    @Test
    public void registerAndConfirmThePhoneNumber() throws Exception {
        signin();
        phone.tap(R.id.registerBtn);
        phone.await(RegisterActivity.class, 5000);
        // The form starts with the +1 prefix selected.
        assertTrue(phone.texts().contains("+1"));
        // a bad email is refused on the phone, before anything is sent
        phone.type(R.id.register_emailTextField, "ann.example.com").type(R.id.register_phoneTextField, "5551234567").type(R.id.register_passwordField, "secret1");
        phone.tap(R.id.nextBtn);
        phone.await(AlertDialogActivity.class, 5000);
        phone.tap("OK");
        phone.await(RegisterActivity.class, 5000);
        // Status 0 means the service holds nothing for the refused address, so the check ran on
        // the phone.
        assertEquals(0, service.registrationStatus("ann.example.com"));

        phone.type(R.id.register_emailTextField, EMAIL);
        phone.tap(R.id.nextBtn);
        phone.await(ConfirmationDialogActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("We are sending a verification code to +1 (555) 123-4567"));
        // The service already reports status 2 while the dialog is asking, and the stored Trial
        // flag has been turned off.
        assertEquals(2, service.registrationStatus(EMAIL));
        assertFalse(phone.app.getSharedPreferences("Weyi", 0).getBoolean("Trial", true));
        // No code is sent until Confirm is tapped.
        assertEquals("no code before the number is confirmed", null, service.verificationCode(EMAIL));
        phone.tap("Confirm");
        phone.await(CodeVerificationActivity.class, 5000);
        // The code arrives asynchronously after Confirm.
        phone.runUntil(() -> service.verificationCode(EMAIL) != null, 5000);
        // The extra 500 ms gives any second code screen time to be created before the count is
        // checked.
        phone.run(500);
        assertEquals("one code screen", 1, codeScreens);
        // The code screen shows the number as typed, without the grouping used in the dialog.
        assertTrue(phone.texts().contains("5551234567"));
    }

    @Test
    public void chooseTheRegion() throws Exception {
        signin();
        phone.tap(R.id.registerBtn);
        phone.await(RegisterActivity.class, 5000);
        // Tapping the prefix opens the region list.
        phone.tap(R.id.phone_prefix_tv);
        phone.await(SelectRegionActivity.class, 5000);
        // The list fills asynchronously, so one entry is awaited before the others are checked.
        phone.runUntil(() -> phone.texts().contains("United Kingdom"), 5000);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("United States", "China", "France", "Japan")));
        phone.tap("United Kingdom");
        phone.await(RegisterActivity.class, 5000);
        assertTrue(phone.texts().contains("+44"));
        ImageButton flag = (ImageButton) phone.find(R.id.flag_imageButton);
        // The flag must be drawn from the gb drawable once the United Kingdom is chosen.
        assertEquals(R.drawable.gb, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // the flag opens the list too; closing it keeps the region
        touch(flag, MotionEvent.ACTION_DOWN);
        // A down then an up at (1, 1) counts as a click on the flag.
        touch(flag, MotionEvent.ACTION_UP);
        phone.await(SelectRegionActivity.class, 5000);
        // The left action-bar button closes the list without choosing, so +44 stays.
        phone.tap(R.id.actionbar_lft_text_btn);
        phone.await(RegisterActivity.class, 5000);
        assertTrue(phone.texts().contains("+44"));

        phone.type(R.id.register_emailTextField, EMAIL).type(R.id.register_phoneTextField, "7700900123").type(R.id.register_passwordField, "secret1");
        phone.tap(R.id.nextBtn);
        phone.await(ConfirmationDialogActivity.class, 5000);
        // A +44 number is shown as typed, unlike the grouped form (555) 123-4567 used for +1.
        assertTrue(phone.texts().toString(), phone.texts().contains("We are sending a verification code to +44 7700900123"));
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void verifyThePhoneCodeWithAWrongCodeAndAResend() throws Exception {
        CodeVerificationActivity code = registerUpToTheCode();
        // Putting x in front makes the code wrong whatever the service sent.
        phone.type(R.id.verification_text, "x" + service.verificationCode(EMAIL));
        phone.tap(R.id.verification_next_btn);
        phone.await(AlertDialogActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("The verification code is not correct"));
        phone.tap("OK");
        phone.await(CodeVerificationActivity.class, 5000);

        // resend is offered once the minute has run out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s of idle time the one-minute countdown has ended; the current code is kept so
        // that the resend can be told apart.
        String first = service.verificationCode(EMAIL);
        phone.tap(R.id.verification_resend_text);
        phone.await(SuccessDialogActivity.class, 5000);
        phone.runUntil(() -> !first.equals(service.verificationCode(EMAIL)), 5000);
        assertTrue(phone.texts().contains("We are sending a verification code to 5551234567"));
        phone.tap(R.id.success_dialog_ok_btn);
        // OK returns to the same code screen instance, and the count stays at one.
        assertSame(code, phone.await(CodeVerificationActivity.class, 5000));
        assertEquals(1, codeScreens);

        phone.type(R.id.verification_text, service.verificationCode(EMAIL));
        phone.tap(R.id.verification_next_btn);
        phone.await(ProfileActivity.class, 5000);
        // The correct code moves the service's status to 3.
        assertEquals(3, service.registrationStatus(EMAIL));
    }

    @Test
    public void cancelTheRegistrationFromTheCodeScreen() throws Exception {
        registerUpToTheCode();
        // Back from the code screen asks for confirmation before the registration is dropped.
        phone.back();
        phone.await(ConfirmationDialogActivity.class, 5000);
        phone.tap("OK");
        // OK restarts the app at the splash screen. The service then drops the registration
        // (status 0), and Trial is switched back on.
        phone.await(SplashActivity.class, 5000);
        phone.runUntil(() -> service.registrationStatus(EMAIL) == 0, 5000);
        assertTrue(phone.app.getSharedPreferences("Weyi", 0).getBoolean("Trial", false));
        // The splash screen goes on to the tutorial, which is allowed up to 20 s.
        phone.await(TutorialViewActivity.class, 20000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
    }

    @Test
    public void profileLanguagesThenHome() throws Exception {
        registerUpToTheCode();
        phone.type(R.id.verification_text, service.verificationCode(EMAIL));
        phone.tap(R.id.verification_next_btn);
        ProfileActivity profile = phone.await(ProfileActivity.class, 5000);

        // a photo from the camera, cropped
        View avatar = phone.find(R.id.profile_avatar_btn);
        touch(avatar, MotionEvent.ACTION_DOWN);
        // A down and an up on the avatar open the photo source choice, which is given 300 ms to
        // show.
        touch(avatar, MotionEvent.ACTION_UP);
        phone.run(300);
        phone.tap("Camera");
        // The camera intent is captured rather than run, and its result is delivered by hand
        // below.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 600×500 JPEG at quality 90 to the output URI named by the intent, as a camera
        // would.
        try (java.io.OutputStream out = phone.app.getContentResolver().openOutputStream(shot)) {
            Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with no data intent, so the app has to read the photo from the URI it
        // supplied.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        phone.await(CropImageActivity.class, 5000);
        phone.run(300);
        phone.tap(R.id.cropimage_crop_btn);
        phone.await(ProfileActivity.class, 5000);
        // The upload finishes asynchronously, and the service then records the image type as .jpg.
        phone.runUntil(() -> service.account(EMAIL).get("ImageType") != null, 5000);
        assertEquals(".jpg", service.account(EMAIL).get("ImageType"));

        phone.type(R.id.profile_name_tf, "Ann Lee");
        phone.tap(R.id.profile_next_btn);
        phone.await(LanguageSkillsActivity.class, 5000);
        // English is listed before any language is added.
        phone.runUntil(() -> phone.texts().contains("English"), 5000);
        phone.tap(R.id.ls_add_language_tv);
        phone.await(SelectLanguageActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("Chinese"), 5000);
        phone.tap("Chinese");
        phone.await(LanguageSkillsActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("Chinese"), 5000);
        phone.tap(R.id.language_next_btn);
        phone.await(TutorialViewActivity.class, 5000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
        // After home is reached, the service status ends at 999.
        phone.runUntil(() -> service.registrationStatus(EMAIL) == 999, 5000);

        // A signed-in user's gear opens SettingsActivity, not the trial page, and it shows the
        // name and email.
        shadowOf(phone.activity()).clickMenuItem(R.id.action_settings);
        phone.await(SettingsActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains("Ann Lee"), 5000);
        assertTrue(phone.texts().contains(EMAIL));
    }

    @Test
    public void forgotPasswordResetWithTheCodeThenSignIn() throws Exception {
        service.addAccount(EMAIL, "oldpass1", "Ann Lee", "5551234567", 999);
        signin();
        phone.tap(R.id.forgot_password_tv);
        phone.await(ForgotPasswordActivity.class, 5000);
        phone.type(R.id.verification_emailTextField, EMAIL);
        phone.tap(R.id.nextBtn);
        phone.run(300);
        phone.tap("By email");
        phone.await(RequestResetPasswordActivity.class, 5000);
        // The reset code is read from the service, as if it had arrived by email.
        phone.type(R.id.reset_request_verification_code_TextField, service.resetCode(EMAIL));
        phone.type(R.id.reset_request_new_password_TextField, "newpass1").type(R.id.reset_request_confirm_password_TextField, "newpass1");
        phone.tap(R.id.actionbar_rt_text_btn);
        phone.await(SigninActivity.class, 5000);
        phone.type(R.id.signin_emailTextField, EMAIL).type(R.id.signin_passwordField, "newpass1").tap(R.id.signinBtn);
        phone.await(TutorialViewActivity.class, 10000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
        // After signing in, the stored Trial flag is off.
        assertFalse(phone.app.getSharedPreferences("Weyi", 0).getBoolean("Trial", true));
    }

    @Test
    public void anAddressWithALongTopLevelDomainReachesTheCodeScreenOfRegistration() throws Exception {
        // The .travel address must pass the phone's email check and bring a verification code.
        registerUpToTheCode("ann@example.travel");
        phone.runUntil(() -> service.verificationCode("ann@example.travel") != null, 5000);
    }

    @Test
    public void anAddressWithALongTopLevelDomainSignsInToHome() throws Exception {
        service.addAccount("bob@example.travel", "secret1", "Bob Lee", "5551234568", 999);
        signin();
        phone.type(R.id.signin_emailTextField, "bob@example.travel").type(R.id.signin_passwordField, "secret1").tap(R.id.signinBtn);
        phone.await(TutorialViewActivity.class, 10000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
        assertFalse(phone.app.getSharedPreferences("Weyi", 0).getBoolean("Trial", true));
    }
}
