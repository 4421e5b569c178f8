package com.galtevex.weyiandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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
