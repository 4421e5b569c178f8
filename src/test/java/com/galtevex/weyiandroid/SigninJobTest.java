/*
 * Exercises email and social sign-in, sign-out and a session replaced from elsewhere against the
 * test service at service.apiUrl(). call talks to that service directly over HttpURLConnection, as
 * a second device would, and registerAccount uses it to create a finished account before the app
 * is touched. openSignin reaches the sign-in screen from the trial settings page, signIn fills in
 * the form, and pastTutorial dismisses the tutorial shown before home. The fb.* system properties
 * set the identity the social sign-in returns, and they are cleared after each test so that no
 * identity carries into the next.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Sign in with email or Facebook from the trial settings page, sign out, and a session ended elsewhere. */
public class SigninJobTest extends OnThePhone {
    private static final String EMAIL = "mia@example.com", PASSWORD = "secret77";

    @After
    public void tearDown() {
        // System properties outlive the test instance, so they are cleared here.
        System.clearProperty("fb.email");
        System.clearProperty("fb.name");
        System.clearProperty("fb.picture");
    }

    private SharedPreferences prefs() {
        return phone.app.getSharedPreferences("Weyi", 0);
    }

    /** A call to the stand-in service from outside the app (another device); returns the reply body. */
    private JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        // The path is appended straight to apiUrl, so callers pass it without a leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(service.apiUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // The WEYIToken header carries the session, and the first registration call and the
        // outside login send none.
        if (token != null) c.setRequestProperty("WEYIToken", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above deliver their body on the error stream, and either stream may be
        // null, which the next line treats as an empty body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The HTTP code is added as "Status", so callers can check 200 or 403 from the JSON.
            // An empty body still gives {"Status": code}.
            return text.isEmpty() ? new JSONObject().put("Status", c.getResponseCode()) : new JSONObject(text).put("Status", c.getResponseCode());
        }
    }

    /** A complete account, made through the service's registration endpoints. */
    private void registerAccount() throws Exception {
        // Registration returns the token that authorizes every following step.
        String token = call("POST", "Client/RegisterAndroid/1", null, new JSONObject().put("Email", EMAIL).put("Password", PASSWORD)
                .put("MobilePhone", "5551234567").put("RegionId", 222)).getString("Token");
        // The code returned by Validate is passed unchanged to Confirm.
        String code = call("POST", "Client/MobileNumber/Validate", token, new JSONObject()).getString("ValidationCode");
        call("PUT", "Client/MobileNumber/Confirm", token, new JSONObject().put("ValidationCode", code));
        // Done must answer 999, the finished status the sign-in tests rely on.
        assertEquals(999, call("PUT", "Client/Register/Done", token, new JSONObject()).getInt("RegistrationStatusCodeId"));
    }

    /** From the launcher to the trial home screen, gear, then the account row of the trial settings page. */
    private SigninActivity openSignin() throws Exception {
        // trialHome returns the home activity, whose shadow clicks the gear.
        shadowOf(TestSupport.trialHome(phone)).clickMenuItem(R.id.action_settings);
        phone.await(SettingsTrialPage.class, 5000);
        phone.tap(R.id.profile_avatar_btn);
        return phone.await(SigninActivity.class, 5000);
    }

    private MainHomeActivity signIn() throws Exception {
        openSignin();
        phone.type(R.id.signin_emailTextField, EMAIL).type(R.id.signin_passwordField, PASSWORD).tap(R.id.signinBtn);
        return pastTutorial();
    }

    @Test
    public void signInWithEmailAndPasswordLeavesTrialMode() throws Exception {
        registerAccount();
        signIn();
        // The token is written after the sign-in reply, and the service must accept it: GET Client
        // answers 200.
        phone.runUntil(() -> !prefs().getString("Token", "").isEmpty(), 5000);
        assertFalse(prefs().getBoolean("Trial", true));
        assertEquals(200, call("GET", "Client", prefs().getString("Token", ""), null).getInt("Status"));
    }

    /** The Facebook stand-in signs in as this person; the picture address is one the service does not have. */
    private void facebookAccount(String email) {
        System.setProperty("fb.email", email);
        System.setProperty("fb.name", "Mia Lund");
        // Replacing /API/ with /WEYISupport/ in the service address points the picture at a
        // mia.png the service does not hold, yet sign-in must still go through.
        System.setProperty("fb.picture", service.apiUrl().replace("/API/", "/WEYISupport/") + "mia.png");
    }

    @Test
    public void signInWithFacebookForAKnownEmail() throws Exception {
        registerAccount();
        facebookAccount(EMAIL);
        openSignin();
        phone.tap(R.id.facebook_signin_button_layout);
        pastTutorial();
        assertFalse(prefs().getBoolean("Trial", true));
        // GET Client with the received token answers with the registered email, so the app joined
        // the existing account.
        assertEquals(EMAIL, call("GET", "Client", prefs().getString("Token", ""), null).getString("Email"));
    }

    @Test
    public void facebookEmailUnknownToTheServiceOpensRegistrationFilledIn() throws Exception {
        facebookAccount("new.person@example.com");
        openSignin();
        phone.tap(R.id.facebook_signin_button_layout);
        phone.await(RegisterActivity.class, 10000);
        // The registration form, once shown, is prefilled with the name and email from the fb
        // properties, while Trial stays true.
        phone.runUntil(() -> phone.find(R.id.register_profile_layout).isShown(), 5000);
        assertEquals("Mia Lund", ((TextView) phone.find(R.id.register_name_tv)).getText().toString());
        assertEquals("new.person@example.com", ((TextView) phone.find(R.id.register_emailTextField)).getText().toString());
        assertTrue(prefs().getBoolean("Trial", false));
    }

    /** Back from the first-run tutorial that every home screen opens, to that home screen. */
    private MainHomeActivity pastTutorial() throws Exception {
        phone.await(TutorialViewActivity.class, 10000);
        // back closes the tutorial.
        phone.back();
        return phone.await(MainHomeActivity.class, 5000);
    }

    @Test
    public void signOutFromTheSettingsPage() throws Exception {
        registerAccount();
        shadowOf(signIn()).clickMenuItem(R.id.action_settings);
        phone.await(SettingsActivity.class, 5000);
        phone.runUntil(() -> phone.texts().contains(EMAIL), 5000);
        // The token is kept before sign-out so the service can be asked afterwards, and its 403
        // shows the session ended on the service, not only on the device.
        String token = prefs().getString("Token", "");
        phone.tap(R.id.settings_signout_title);
        phone.runUntil(() -> prefs().getString("Token", "").isEmpty(), 5000);
        assertTrue(prefs().getBoolean("Trial", false));
        assertEquals(403, call("GET", "Client", token, null).getInt("Status"));
        // the trial settings page the sign-in started from is back, has no token, and sends the user to the start
        phone.await(AlertDialogActivity.class, 5000);
        phone.tap("OK");
        pastTutorial();
        // A fresh TrialToken after the restart shows the app is back in trial mode.
        phone.runUntil(() -> !prefs().getString("TrialToken", "").isEmpty(), 5000);
        assertTrue(prefs().getBoolean("Trial", false));
    }

    @Test
    public void sessionEndedElsewhereGivesLoginWarningThenSignsOut() throws Exception {
        registerAccount();
        signIn();
        // Logging in again from outside gives the account a new session and leaves the app's token
        // stale.
        call("POST", "Client/Login/1", null, new JSONObject().put("Email", EMAIL).put("Password", PASSWORD));
        // The tap makes the app call the service with the stale token, which brings up the
        // warning.
        phone.tap(R.id.real_linear_layout);
        phone.runUntil(() -> phone.texts().contains("Your session has expired. Please sign in again."), 5000);
        assertTrue(phone.activity() instanceof MainHomeActivity);
        assertTrue(prefs().getBoolean("Trial", false));
        // the sign-out's reply, sent just before the warning, clears the token
        phone.runUntil(() -> prefs().getString("Token", "x").isEmpty(), 5000);
        phone.tap("OK");
        pastTutorial();
        phone.tap(R.id.real_linear_layout);
        // After the restart the same tap makes the app fetch a trial token.
        phone.runUntil(() -> !prefs().getString("TrialToken", "").isEmpty(), 5000);
    }

    @Test
    public void signInErrorsShowTheirMessageAndKeepTheTrial() throws Exception {
        registerAccount();
        openSignin();
        // A malformed address draws an alert whose text must not be "* * *".
        phone.type(R.id.signin_emailTextField, "not-an-email").type(R.id.signin_passwordField, PASSWORD).tap(R.id.signinBtn);
        phone.await(AlertDialogActivity.class, 5000);
        assertFalse(phone.texts().toString(), phone.texts().contains("* * *"));
        phone.tap("OK");
        phone.await(SigninActivity.class, 5000);
        phone.type(R.id.signin_emailTextField, EMAIL).type(R.id.signin_passwordField, "wrong-one").tap(R.id.signinBtn);
        phone.await(AlertDialogActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("The email address or the password is not correct\nCheck both and try again"));
        // The APIurl preference must still equal service.apiUrl() after both failed attempts.
        assertEquals("the message is no address", service.apiUrl(), prefs().getString("APIurl", ""));
        assertTrue(prefs().getBoolean("Trial", false));
        // Neither failure stores a Token or leaves trial mode.
        assertEquals("", prefs().getString("Token", ""));
    }
}
