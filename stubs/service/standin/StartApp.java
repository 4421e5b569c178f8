// Stand-in for the phone: the host that starts the app under Robolectric against the stand-in
// service, as a launcher would, and shows what screen it reached (README, "The start").
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static final String LAUNCHER = "com.galtevex.weyiandroid.SplashActivity";

    /** Starts the service, points the app's settings at it and launches the activity of -Dstart.activity. */
    @Test
    public void start() throws Exception {
        StandInService service = StandInService.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            pointAt(app, service);
            Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, System.getProperty("start.activity", LAUNCHER));
            String extras = System.getProperty("start.extras", "");
            for (String pair : extras.split(",")) {
                if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            Activity shown = run(intent, Long.getLong("start.seconds", 20L) * 1000);
            System.out.println("SCREEN: " + shown.getClass().getName());
            for (String text : texts(shown)) System.out.println("  TEXT: " + text);
            File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
            screenshot(shown, png);
            System.out.println("SCREENSHOT: " + png.getAbsolutePath());
        } finally {
            service.stop();
        }
    }

    /** The two settings that point the app at a service: the API's base URL and the notification server. */
    public static void pointAt(Application app, StandInService service) {
        app.getSharedPreferences("Weyi", 0).edit()
                .putString("APIurl", service.apiUrl())
                .putString("NOTIFICATIONSERVERIP", "127.0.0.1")
                .commit();
    }

    /**
     * Launches the intent's activity and lets the app run for the given time, as a phone would: the
     * main looper runs in step with the clock, and each activity or service the app starts is
     * started in turn. Returns the activity on top at the end.
     */
    public static Activity run(Intent intent, long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        stack.add(launch(intent));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() == null) continue;
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) continue;
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                stack.add(launch(next));
                below.stop();
                if (below.get().isFinishing()) stack.remove(below.destroy());
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (stack.size() > 1 && top.get().isFinishing()) {
                stack.remove(top.pause().stop().destroy());
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        return stack.get(stack.size() - 1).get();
    }

    static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        System.out.println("START: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts a person sees: the activity's views, then those of a dialog in front of it. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
