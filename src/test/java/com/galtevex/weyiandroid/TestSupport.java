package com.galtevex.weyiandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.StandInService;
import standin.StartApp;

/** The stand-in service for a test, and waiting for the app's background work as the main looper runs. */
final class TestSupport {
    private TestSupport() {
    }

    static StandInService startService() throws Exception {
        StandInService service = StandInService.start();
        StartApp.pointAt(RuntimeEnvironment.getApplication(), service);
        return service;
    }

    /** From the launcher as a new device: English as its language, to the first-run tutorial over the home screen. */
    static void startToTutorial(Phone phone) throws Exception {
        phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        phone.await(SelectLanguageActivity.class, 20000);
        phone.runUntil(() -> phone.texts().contains("English"), 10000);
        phone.tap("English");
        phone.await(ConfirmationDialogActivity.class, 5000);
        phone.tap("OK");
        phone.await(TutorialViewActivity.class, 20000);
    }

    /** From the launcher as a new device, past the tutorial, to the trial home screen. */
    static MainHomeActivity trialHome(Phone phone) throws Exception {
        startToTutorial(phone);
        phone.back();
        return phone.await(MainHomeActivity.class, 5000);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
