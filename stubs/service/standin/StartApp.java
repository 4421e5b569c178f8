// Stand-in for the phone's launcher: starts the stand-in service, points the app's settings at
// it, launches the app's launcher activity (or -Dstart.activity with -Dstart.extras) on the
// Phone, lets it run, then prints the screen it reached with its texts and writes a screenshot.
package standin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInService service = StandInService.start();
        try {
            Phone phone = new Phone(service);
            Intent intent = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
            if (System.getProperty("start.activity") != null) {
                intent = new Intent(Intent.ACTION_MAIN).setClassName(phone.app, System.getProperty("start.activity"));
            }
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            phone.launch(intent).run(Long.getLong("start.seconds", 15L) * 1000);
            System.out.println("SCREEN: " + phone.activity().getClass().getName());
            for (String text : phone.texts()) System.out.println("  TEXT: " + text);
            File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
            phone.screenshot(png);
            System.out.println("SCREENSHOT: " + png.getAbsolutePath());
        } finally {
            service.stop();
        }
    }

    /** The two settings that point the app at a service: the API's base URL and the notification server. */
    public static void pointAt(Application app, StandInService service) {
        app.getSharedPreferences("Weyi", Context.MODE_PRIVATE).edit()
                .putString("APIurl", service.apiUrl())
                .putString("NOTIFICATIONSERVERIP", "127.0.0.1")
                .commit();
    }
}
