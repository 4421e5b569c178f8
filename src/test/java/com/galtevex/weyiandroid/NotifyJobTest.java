package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.listeners.GCMMessageHandler;

import standin.Phone;
import standin.StandInService;
import standin.StartApp;

/** J20 notification service and its alert, J21 push messages and the service's receivers, J22 the older home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifyJobTest {
    private StandInService service;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = StandInService.start();
        phone = new Phone();
        StartApp.pointAt(phone.app, service);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** A new device reaches the trial home; then the phone (re)boots, and its boot broadcast starts the notification service. */
    private void homeAfterBoot() throws Exception {
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        phone.await(SelectLanguageActivity.class, 20000);
        phone.tap("English");
        phone.await(ConfirmationDialogActivity.class, 5000);
        phone.tap("OK");
        phone.await(TutorialViewActivity.class, 20000);
        phone.back();
        phone.await(MainHomeActivity.class, 5000);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private void requestInterpreter() throws Exception {
        phone.tap("Live Interpreter");
        phone.runUntil(() -> phone.texts().contains("Continue trial"), 10000);
        phone.tap("Continue trial");
        phone.runUntil(() -> phone.texts().contains("Connect"), 10000);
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

    @Test
    public void anInterpreterFoundWhileThePhoneIsLockedRingsAndAcceptOpensHome() throws Exception {
        homeAfterBoot();
        requestInterpreter();
        phone.lock();
        NotificationAlertActivity alert = phone.await(NotificationAlertActivity.class, 10000);
        assertTrue(phone.texts().toString(), phone.texts().contains("Interpreter found"));
        assertTrue(ringing(alert));
        phone.tap(R.id.notification_accept_btn);
        phone.await(HomeActivity.class, 5000);
        assertTrue(alert.isFinishing());
    }

    @Test
    public void theAlertStopsOnDeclineAndAfterTwentySeconds() throws Exception {
        homeAfterBoot();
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

    @Test
    public void aPushMessageShowsANotificationThatOpensItsLink() throws Exception {
        phone.app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(phone.app, GCMMessageHandler.class)
                .putExtra("from", "sender").putExtra("Id", "7").putExtra("Msg", "News").putExtra("AdditionalInfo", "https://example.org/news"));
        phone.runUntil(() -> notifications().size() == 1, 5000);
        Notification n = notifications().get(0);
        assertEquals("News", shadowOf(n).getContentTitle().toString());
        assertEquals("https://example.org/news", shadowOf(n).getContentText().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/news", opens.getDataString());
    }

    @Test
    public void messagesWaitWhileTheNetworkIsDownAndShowOnHomeWhenItReturns() throws Exception {
        homeAfterBoot();
        requestInterpreter();
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.runUntil(() -> phone.texts().contains("Lin Mei"), 10000);
        phone.run(500);
        assertTrue(notifications().isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.runUntil(() -> notifications().size() == 1, 5000);
        assertEquals("Interpreter found", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertTrue(phone.activity() instanceof MainHomeActivity);
    }

    @Test
    public void exploreHome() throws Exception {
        homeAfterBoot();
        requestInterpreter();
        phone.lock();
        phone.await(NotificationAlertActivity.class, 10000);
        phone.tap(R.id.notification_accept_btn);
        phone.unlock();
        phone.await(HomeActivity.class, 5000);
        phone.run(1000);
        phone.tap("Live Interpreter");
        phone.runUntil(() -> phone.texts().contains("Continue trial"), 10000);
        phone.tap("Continue trial");
        phone.runUntil(() -> phone.texts().contains("Connect"), 10000);
        System.out.println("LANG " + phone.texts());
        phone.tap("Connect");
        for (int i = 0; i < 16; i++) {
            phone.run(1000);
            System.out.println("T" + i + " AT " + phone.activity().getClass().getSimpleName() + " " + phone.texts());
        }
        phone.screenshot(new java.io.File("/tmp/w/notify/home2.png"));
    }
}
