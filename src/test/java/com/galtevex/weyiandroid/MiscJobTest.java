/*
 * Drives the app through its secondary screens on a simulated phone, against the service started
 * for each test: the settings links (FAQ, About, feedback, share), both tutorials, the wallet and
 * payment screens, alert dialogs, crash handling and a network alert. The helpers build on one
 * another. tutorial() reaches the first-run tutorial, home() backs out of it to the home screen,
 * and settings() opens the trial settings page from there, so most tests begin with settings().
 * For web screens, page() derives the expected support URL from the service's API URL and
 * loadedUrl() reads what the current web view last loaded, and the tests compare the two. Steps
 * wait on a screen class or a text with a timeout rather than sleeping.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.FileLogger;
import com.galtevex.weyiandroid.settings.AppSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** FAQ, about, feedback, share, tutorial, wallet, payment screens, dialogs, crash report and file log. */
public class MiscJobTest extends OnThePhone {
    /** From the launcher as a new trial device that chooses English: the first-run tutorial. */
    private void tutorial() throws Exception {
        TestSupport.startToTutorial(phone);
    }

    /** Past the tutorial with back: the home screen. */
    private MainHomeActivity home() throws Exception {
        tutorial();
        // Back on the tutorial leaves it, and the home screen must appear within 5 s.
        phone.back();
        return phone.await(MainHomeActivity.class, 5000);
    }

    /** The gear on the home screen: the trial settings page. */
    private SettingsTrialPage settings() throws Exception {
        shadowOf(home()).clickMenuItem(R.id.action_settings);
        SettingsTrialPage page = phone.await(SettingsTrialPage.class, 5000);
        // The page's items may appear after the activity starts, so the FAQ label is awaited
        // before any caller taps on the page.
        phone.runUntil(() -> phone.texts().contains("FAQ"), 5000);
        return page;
    }

    private String page(String name) {
        // Support pages sit beside the API: a URL ending in /API/ becomes one ending in
        // /WEYISupport/ followed by the page name, for example …/WEYISupport/FAQ_1.html.
        // String.replace changes every /API/ in the URL, and it changes nothing if the URL has
        // none.
        return service.apiUrl().replace("/API/", "/WEYISupport/") + name;
    }

    private String loadedUrl() {
        // Reads the web view of whichever activity is current, so callers first await the web
        // screen; otherwise the lookup hits the wrong screen.
        return shadowOf((WebView) phone.activity().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void faqOpensTheServicesFaqPage() throws Exception {
        settings();
        phone.tap("FAQ");
        phone.await(FAQWebViewActivity.class, 5000);
        assertEquals(page("FAQ_1.html"), loadedUrl());
        assertTrue(phone.texts().toString(), phone.texts().contains("FAQ"));
        phone.back();
        phone.await(SettingsTrialPage.class, 5000);
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyTermsAndTheStore() throws Exception {
        settings();
        phone.tap("About");
        phone.await(AboutActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("1.0"));
        phone.tap("Privacy Policy");
        phone.await(WebViewActivity.class, 5000);
        assertEquals(page("Privacy_1.html"), loadedUrl());
        assertTrue(phone.texts().contains("Privacy Policy"));
        phone.back();
        phone.await(AboutActivity.class, 5000);
        phone.tap("Terms of Service");
        phone.await(WebViewActivity.class, 5000);
        assertEquals(page("Terms_1.html"), loadedUrl());
        phone.back();
        phone.await(AboutActivity.class, 5000);
        phone.tap("Rate this app");
        // Rate this app leaves the app, so no screen is awaited; the next intent started from the
        // application is peeked instead.
        Intent store = shadowOf(phone.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + phone.app.getPackageName(), store.getDataString());
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        settings();
        phone.tap("Feedback");
        phone.await(FeedbackActivity.class, 5000);
        // The Submit button stays hidden while the text field is empty, and typing is what reveals
        // it.
        assertFalse(phone.find(R.id.actionbar_rt_text_btn).isShown());
        phone.type(R.id.feedbackTextField, "Clear voice, quick answer.");
        assertTrue(phone.texts().contains("Submit"));
        phone.tap(R.id.actionbar_rt_text_btn);
        phone.await(SuccessDialogActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Thank you for your feedback!"));
        phone.tap("OK");
        phone.await(SettingsTrialPage.class, 5000);
    }

    @Test
    public void shareToWechatAndWeiboWithTheAppsMissing() throws Exception {
        settings();
        // The panel is looked up once so that the same view is checked both for opening and for
        // closing.
        View panel = phone.find(R.id.share_relativeLayout);
        phone.tap("Share with friends");
        assertTrue(panel.isShown());
        phone.tap(R.id.wechat_share_button);
        assertFalse(panel.isShown());
        // When the share target app is absent, the share is only logged under the WXStandIn tag,
        // and the first entry must name a webpage share.
        assertTrue(ShadowLog.getLogsForTag("WXStandIn").get(0).msg.contains("webpage"));
        phone.tap("Share with friends");
        phone.tap(R.id.weibo_share_button);
        assertFalse(panel.isShown());
        // For the other share target, the missing app shows an Error toast instead.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialPagesThroughToFinishAndStaysOff() throws Exception {
        tutorial();
        // Finish stays hidden on each of the first three pages; three Next taps reach the fourth
        // page, where it can be tapped.
        for (int i = 0; i < 3; i++) {
            assertFalse(phone.find(R.id.btn_finish).isShown());
            phone.tap(R.id.btn_next);
        }
        phone.tap(R.id.btn_finish);
        MainHomeActivity home = phone.await(MainHomeActivity.class, 5000);
        // A new AppSettings over the app and the home screen checks that Finish turned the
        // tutorial flag off.
        AppSettings settings = new AppSettings(phone.app, home);
        assertFalse(settings.isTutorialEnabled());

        // The first interpreter request shows the request's own tutorial once; a touch closes it.
        phone.tap("Live Interpreter");
        phone.runUntil(() -> phone.texts().contains("Continue trial"), 10000);
        phone.tap("Continue trial");
        // Waits for both the fragment tag and its image view, because the following steps read the
        // flag and touch that view.
        phone.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dedicateTutorialFragment") != null
                && phone.find(R.id.m_image_view) != null, 10000);
        assertFalse(settings.isDelicatedTutorialEnabled());
        // A single ACTION_DOWN at (10, 10) is enough to close the request's tutorial.
        phone.find(R.id.m_image_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        phone.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dedicateTutorialFragment") == null, 5000);
        assertTrue(phone.texts().contains("Connect"));
    }

    @Test
    public void walletBalanceRulesDepositOrderHistoryAndRefund() throws Exception {
        // The account is created on the service first so that the sign-in below succeeds.
        service.addAccount("lea@example.com", "secret77", "Lea", "5551234567", 999);
        settings();
        phone.tap(R.id.profile_avatar_btn);
        phone.await(SigninActivity.class, 5000);
        phone.type(R.id.signin_emailTextField, "lea@example.com").type(R.id.signin_passwordField, "secret77").tap(R.id.signinBtn);
        // Signing in shows the tutorial again, and back skips it to home.
        phone.await(TutorialViewActivity.class, 10000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);

        phone.launch(new Intent(phone.app, WalletActivity.class));
        // The new account's balance must read 0.00 before anything is ordered.
        phone.runUntil(() -> phone.texts().contains("0.00"), 5000);
        phone.tap("付费使用规则");
        phone.await(WebViewActivity.class, 5000);
        assertEquals(page("ChinaFongPayRule.html"), loadedUrl());
        phone.back();

        phone.await(WalletActivity.class, 5000);
        phone.tap("充值");
        phone.await(DepositPackagesActivity.class, 5000);
        // Package rows load asynchronously, so the row label (name, two spaces, price) is awaited
        // before it is tapped.
        phone.runUntil(() -> phone.texts().contains("60 minutes  85.00"), 5000);
        phone.tap("60 minutes  85.00");
        phone.runUntil(() -> phone.texts().contains("Wechat"), 5000);
        phone.tap("Wechat");
        phone.await(AlertDialogActivity.class, 5000);
        // The Wechat payment is not completed, so the alert reports the order as unpaid.
        assertTrue(phone.texts().toString(), phone.texts().toString().contains("unpaid"));
        phone.tap("OK");
        phone.await(DepositPackagesActivity.class, 5000);
        phone.back();

        phone.await(WalletActivity.class, 5000);
        // The unpaid order leaves the balance at 0.00.
        assertTrue(phone.texts().contains("0.00"));
        phone.tap("消费记录");
        phone.await(TransactionHistoryActivity.class, 5000);
        // The order is still recorded in the history as an unpaid Wechat order of +85.00, the
        // price of the 60-minute package.
        phone.runUntil(() -> phone.texts().toString().contains("(Wechat, 60 minutes): unpaid    +85.00"), 5000);
        phone.back();

        phone.await(WalletActivity.class, 5000);
        phone.tap("退费");
        phone.await(RefundActivity.class, 5000);
        // The refund screen uses the same text field id and right action-bar button as the
        // feedback screen.
        phone.type(R.id.feedbackTextField, "Order paid twice");
        phone.tap(R.id.actionbar_rt_text_btn);
        phone.await(SuccessDialogActivity.class, 5000);
        phone.tap("OK");
        phone.await(WalletActivity.class, 5000);
    }

    @Test
    public void paymentMethodPaypalAndCardScreensOpen() throws Exception {
        // Each screen is launched directly, given 200 ms, checked to be in front with its toolbar
        // shown, and closed with back before the next one.
        for (Class<?> screen : new Class<?>[] {PaymentMethodActivity.class, PaypalActivity.class, CreditCardActivity.class}) {
            phone.launch(new Intent(phone.app, screen));
            phone.run(200);
            assertTrue(screen.isInstance(phone.activity()));
            assertTrue(phone.find(R.id.action_toolbar).isShown());
            phone.back();
        }
    }

    @Test
    public void anAlertShowsTheServicesRefusalAndClosesOnOk() throws Exception {
        settings();
        phone.tap("Feedback");
        phone.await(FeedbackActivity.class, 5000);
        // Three spaces pass the phone's side, and the refusal shown in the Notice alert comes back
        // from the service.
        phone.type(R.id.feedbackTextField, "   ");
        phone.tap(R.id.actionbar_rt_text_btn);
        phone.await(AlertDialogActivity.class, 5000);
        assertEquals("Notice", ((TextView) phone.find(R.id.alert_dialog_title_tv)).getText().toString());
        assertTrue(phone.texts().toString(), phone.texts().contains("Please write your feedback first"));
        // Back does not close this alert; the activity stays in front until OK is tapped.
        phone.back();
        assertTrue(phone.activity() instanceof AlertDialogActivity);
        phone.tap("OK");
        phone.await(FeedbackActivity.class, 5000);
    }

    @Test
    public void crashIsLoggedReportedHandedOnAndReadBackByHome() throws Exception {
        // A fresh process: no file logger made yet.
        java.lang.reflect.Field logger = FileLogger.class.getDeclaredField("instance");
        // Clearing the static instance field makes the logger start afresh when the app starts, as
        // it would in a new process.
        logger.setAccessible(true);
        logger.set(null, null);
        // The previous default handler is restored in finally, so later tests are unaffected.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This handler collects what is handed on. The app, started afterwards by home(), must
        // pass each crash down to it, and exactly one crash is expected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            MainHomeActivity home = home();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in the background");
            });
            crashing.start();
            // join makes sure the crash and all of its handling have finished before the checks
            // run.
            crashing.join();
            assertEquals(1, handedOn.size());
            assertEquals("boom in the background", handedOn.get(0).getMessage());
            File log = new File(FileLogger.getInstance().getLogFileName());
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            // The report must be the first line of the log file, which holds because the logger
            // was reset above.
            assertTrue(text, text.split("\n")[0].contains("Reporting uncaught exception(Thread): IllegalStateException: boom in the background"));
            // The crash must also reach analytics, visible as a log entry under the Analytics tag.
            assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("IllegalStateException: boom in the background")));

            // The home screen reads the latest log lines back each time it comes to the front.
            shadowOf(home).clickMenuItem(R.id.action_settings);
            // The trip to settings and back brings home to the front again, and that is what
            // triggers the read-back.
            phone.await(SettingsTrialPage.class, 5000);
            phone.back();
            phone.await(MainHomeActivity.class, 5000);
            phone.runUntil(() -> readBack().contains("boom in the background"), 5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    private String readBack() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Vantro-LoggingHandler.");
        // Scans from newest to oldest, so the latest read-back wins; with none it returns an empty
        // string, which never contains the crash message.
        for (int i = items.size() - 1; i >= 0; i--) if (items.get(i).msg.startsWith("Logs retrieved from File: ")) return items.get(i).msg;
        return "";
    }

    @Test
    public void onAWifiOnlyPhoneTheDisconnectedAlertClosesItselfWhenTheNetworkIsThere() throws Exception {
        MainHomeActivity home = home();
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // No mobile network is set, which makes the phone wifi-only while wifi is connected and
        // active.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The alert is raised by hand while wifi is active.
        home.showDisconnectAlert();
        phone.await(AlertDialogActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Disconnected"));
        // Reaching home again without a tap shows that the alert closed itself.
        phone.await(MainHomeActivity.class, 5000);
    }
}
