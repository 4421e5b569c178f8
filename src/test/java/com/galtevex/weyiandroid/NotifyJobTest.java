package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.GCMMessageHandler;

/** Notification service and its alert, push messages and the service's receivers, the older home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifyJobTest extends OnThePhone {
    @Before
    public void setUp() throws Exception {
        // Sounds that play a minute, so the alert rings until it is answered or times out.
        phone.sounds(60000);
        // Interpreters accept after 6 s, so that the phone is locked or offline before the offer however slow the machine.
        service.offerDelay(6000);
    }

    /** A new device chooses English and reaches the trial home. */
    private void home() throws Exception {
        TestSupport.trialHome(phone);
        waitFor("Live Interpreter", 5000);
    }

    /** The trial home; then the phone boots, and its boot broadcast starts the notification service. */
    private void homeAfterBoot() throws Exception {
        home();
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private void waitFor(String text, long millis) throws Exception {
        phone.runUntil(() -> phone.texts().contains(text), millis);
    }

    /** Live Interpreter, the trial count, the language page (Chinese), Connect: until the request waits. */
    private void requestInterpreter() throws Exception {
        phone.tap("Live Interpreter");
        waitFor("Continue trial", 10000);
        phone.tap("Continue trial");
        waitFor("Connect", 10000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Chinese"));
        phone.tap("Connect");
        phone.runUntil(() -> phone.texts().stream().anyMatch(t -> t.startsWith("Looking for an interpreter")), 5000);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean ringing(NotificationAlertActivity alert) throws Exception {
        java.lang.reflect.Field player = NotificationAlertActivity.class.getDeclaredField("ringtonePlayer");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(alert)).isPlaying();
    }

    /** In a voice call with the matched interpreter, Text chat; the typed and sent text is answered. */
    @Test
    public void textChatWithTheMatchedInterpreter() throws Exception {
        home();
        requestInterpreter();
        waitFor("Voice call", 20000);
        phone.tap("Voice call");
        waitFor("In service", 15000);
        phone.tap(R.id.text_button);
        waitFor("Chat with interpreter", 5000);
        phone.tap("Chat with interpreter");
        phone.runUntil(() -> !phone.texts().contains("Choose a mode"), 5000);
        phone.type(R.id.chat_text, "Where is the station?");
        phone.tap(R.id.enter_button);
        waitFor("[stand-in interpreter Lin Mei, en\u2192zh] WHERE IS THE STATION?", 10000);
    }

    /** The service started at boot gets the device token and its socket; on a locked phone an interpreter found rings the alert; accept. */
    @Test
    public void anInterpreterFoundWhileThePhoneIsLockedRingsAndAcceptOpensHome() throws Exception {
        homeAfterBoot();
        requestInterpreter();
        phone.lock();
        NotificationAlertActivity alert = phone.await(NotificationAlertActivity.class, 20000);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of("Interpreter found", "Lin Mei can help you with Chinese")));
        assertTrue(ringing(alert));
        phone.tap(R.id.notification_accept_btn);
        phone.await(HomeActivity.class, 5000);
        assertTrue(alert.isFinishing());
    }

    /** The alert's other ends, decline and the 20 s timeout, go back to where the phone was. */
    @Test
    public void theAlertStopsOnDeclineAndAfterTwentySeconds() throws Exception {
        home();
        Intent alert = new Intent(phone.app, NotificationAlertActivity.class).putExtra("1016", "Title").putExtra("1017", "Message");
        phone.launch(alert);
        phone.tap(R.id.notification_decline_btn);
        phone.await(MainHomeActivity.class, 5000);
        phone.launch(alert);
        phone.run(200);
        assertTrue(phone.activity() instanceof NotificationAlertActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        phone.await(MainHomeActivity.class, 5000);
    }

    /** A push message, as the push service delivers it, shows a notification that opens its link. */
    @Test
    public void aPushMessageShowsANotificationThatOpensItsLink() throws Exception {
        phone.app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(phone.app, GCMMessageHandler.class)
                .putExtra("from", "sender").putExtra("Id", "7").putExtra("Msg", "News").putExtra("AdditionalInfo", "https://example.org/news"));
        for (long end = System.currentTimeMillis() + 5000; notifications().isEmpty() && System.currentTimeMillis() < end; ) phone.run(50);
        Notification n = notifications().get(0);
        assertEquals("News", shadowOf(n).getContentTitle().toString());
        assertEquals("https://example.org/news", shadowOf(n).getContentText().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/news", opens.getDataString());
    }

    /** The connectivity receiver closes the socket when the network goes and opens it again (the server keeps
     * the message meanwhile); the page-state receiver makes it a notification while the home screen shows. */
    @Test
    public void messagesWaitWhileTheNetworkIsDownAndShowOnHomeWhenItReturns() throws Exception {
        homeAfterBoot();
        requestInterpreter();
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("Voice call", 20000);
        phone.run(500);
        assertTrue(notifications().isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.runUntil(() -> notifications().size() == 1, 5000);
        assertEquals("Interpreter found", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertTrue(phone.activity() instanceof MainHomeActivity);
    }

    /** The older home screen, opened by accepting the alert, asks for an interpreter, connects the call and hangs up to the finished session. */
    @Test
    public void theOlderHomeFromTheAlertConnectsAndEndsAnInterpreterCall() throws Exception {
        homeAfterBoot();
        requestInterpreter();
        phone.lock();
        phone.await(NotificationAlertActivity.class, 20000);
        phone.tap(R.id.notification_accept_btn);
        phone.unlock();
        phone.await(HomeActivity.class, 5000);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of("Welcome!", "Machine Translation", "Human Translation")));
        requestInterpreter();
        waitFor("We found your interpreter!", 20000);
        waitFor("In service", 15000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Lin Mei"));
        assertTrue(phone.activity() instanceof HomeActivity);
        phone.run(1000);
        phone.tap(R.id.call_button);
        waitFor("Reconnect", 5000);
        phone.tap(R.id.done_button);
        waitFor("Do you want to end this session?", 5000);
        phone.tap("OK");
        phone.runUntil(() -> "Finished".equals(service.lastRequest().get("State")), 10000);
        String report = service.lastRequest().get("Calls").toString();
        assertTrue(report, report.contains("CallDisconnected") && report.contains("Finished"));
    }
}
