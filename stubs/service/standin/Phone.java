// Stand-in for the phone that hosts the app under Robolectric: it runs the main looper in step with
// the clock, starts each activity and service the app asks for, binds services, delivers the
// user's taps and keys, and shows what is on the screen.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack, the request code its starter asked a result for, or -1. */
    final List<Integer> requestCodes = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * A phone whose app is pointed at the service. Like a phone it draws frames at 60 Hz as the
     * clock goes on, plays sounds (a second long unless a test says otherwise), knows where it is
     * from the network, and has its storage mounted and a media store; its declared services are created when the app
     * binds them, as BIND_AUTO_CREATE does.
     */
    public Phone(StandInService service) throws Exception {
        StartApp.pointAt(app, service);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        sounds(1000);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(47.37);
        here.setLongitude(8.54);
        here.setAccuracy(30f);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        PhoneMedia.install();
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            ComponentName name = new ComponentName(app, info.name);
            Intent intent = new Intent().setComponent(name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service(intent).get().onBind(intent));
        }
    }

    /** Each sound the app plays lasts this long. */
    public Phone sounds(int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        return this;
    }

    ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        return services.get(name);
    }

    /** Starts the intent's activity on top, as the launcher or another app would. */
    public Phone launch(Intent intent) throws Exception {
        int requestCode = -1;
        if (!stack.isEmpty()) {
            ShadowActivity.IntentForResult forResult = shadowOf(activity()).getNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) requestCode = forResult.requestCode;
            top().pause();
        }
        System.out.println("START: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                requestCodes.remove(stack.indexOf(below));
                stack.remove(below.destroy());
            }
        }
        return this;
    }

    ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top of the stack. */
    public Activity activity() {
        return top().get();
    }

    /** Lets the app run for the given time. */
    public Phone run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do step(); while (System.currentTimeMillis() < end);
        return this;
    }

    /** Lets the app run until the condition holds; fails after the given time. */
    public Phone runUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + activity().getClass().getSimpleName() + " showing " + texts());
            step();
        }
        return this;
    }

    /** Runs until an activity of the given class is on top, and returns it. */
    public <T extends Activity> T await(Class<T> type, long millis) throws Exception {
        runUntil(() -> type.isInstance(activity()), millis);
        return type.cast(activity());
    }

    void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null) service(next).withIntent(next).startCommand(0, 1);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) launch(next);
        }
        if (stack.size() > 1 && activity().isFinishing()) {
            ShadowActivity finished = shadowOf(activity());
            int requestCode = requestCodes.remove(stack.size() - 1);
            stack.remove(top().pause().stop().destroy());
            top().restart();
            if (requestCode >= 0) shadowOf(activity()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
            top().resume();
        }
    }

    /** The system ends the app: every screen on the stack goes, top first, and its dialogs with it. */
    public void quit() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) dialog.dismiss();
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            top.pause().stop().destroy();
        }
    }

    /** The user presses back. */
    public Phone back() {
        activity().onBackPressed();
        return this;
    }

    /** The user locks the phone: the screen goes off over the app's screen, which pauses. */
    public Phone lock() {
        top().pause();
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf(((android.hardware.display.DisplayManager) app.getSystemService(android.content.Context.DISPLAY_SERVICE)).getDisplay(0)).setState(android.view.Display.STATE_OFF);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        return this;
    }

    /** The user unlocks the phone and the screen is on again. */
    public Phone unlock() {
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        shadowOf(((android.hardware.display.DisplayManager) app.getSystemService(android.content.Context.DISPLAY_SERVICE)).getDisplay(0)).setState(android.view.Display.STATE_ON);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        return this;
    }

    /** The user taps the view with the given id on the top activity or the dialog in front of it. */
    public Phone tap(int id) {
        View view = find(id);
        if (view == null) throw new AssertionError("no view " + id + " on " + activity().getClass().getSimpleName());
        view.performClick();
        return this;
    }

    /** The user taps the text shown on screen: a list row holding it, or the view itself. */
    public Phone tap(String text) {
        for (View root : roots()) {
            View view = withText(root, text);
            if (view == null) continue;
            // As a touch: the innermost clickable view takes it; else the list row it falls in.
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.isClickable()) {
                    target.performClick();
                    return this;
                }
                if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    return this;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + activity().getClass().getSimpleName() + " showing " + texts());
    }

    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user types into the text field with the given id. */
    public Phone type(int id, String text) {
        ((TextView) find(id)).setText(text);
        return this;
    }

    /** The view with the given id in a dialog in front, else on the top activity. */
    public View find(int id) {
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Activity owner = shown.get(i).getOwnerActivity();
            View decor = shown.get(i).isShowing() && (owner == null || owner == activity()) ? shown.get(i).getWindow().getDecorView() : null;
            if (decor != null && !roots.contains(decor)) roots.add(decor);
        }
        roots.add(activity().getWindow().getDecorView());
        return roots;
    }

    /** The texts a person sees: a dialog in front first, then the activity. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) collect(root, out);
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

    /** Draws the top activity's window into a PNG file. */
    public void screenshot(File png) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
