/*
 * Runs one app component outside a device, in a single JUnit test, and prints what it left behind.
 * start picks the component from system properties and starts it with the config server running.
 * It then waits for an activity the app may start from its own thread, and report drains
 * Robolectric's queues of started activities, toasts and notifications. The static helpers here
 * are shared with the tests: idle advances the main looper's clock, attachEngine stands in for the
 * system's engine binding, and draw renders a window. The main looper is paused, so nothing posted
 * runs until idle is called.
 */
package com.fennebex.earth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import appconfig.ConfigServer;

import com.fennebex.earth.settings.OpenSourceLicensesActivity;
import com.fennebex.earth.settings.SettingsActivityDaydream;
import com.fennebex.earth.settings.SettingsActivityWallpaper;
import com.renrovik.nativeui.views.Popup;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts one component of the app as the system would, with Robolectric as its host and the
 * config server stand-in running: mvn -B test -Dtest=Start -Dcomponent=NAME [-Dclick=ID].
 * It prints what happened and saves a picture of a screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Sends the app's android.util.Log output to the console, so it shows among the printed
        // report.
        ShadowLog.stream = System.out;
        String component = System.getProperty("component", "MainActivity");
        // Created before any component runs and stopped in the finally block, so it is stopped
        // even when a component or the report throws.
        ConfigServer server = new ConfigServer(ConfigServer.SHIPPED);
        try {
            System.out.println("== starting " + component);
            // Only the four names below are not activities; any other name goes to activityClass,
            // which throws for an unknown name, so -Dcomponent=Foo fails before anything is
            // started.
            switch (component) {
                // Boolean.getBoolean is true only when the system property preview is the string
                // true, ignoring case; an absent property gives a normal, non-preview engine.
                case "Wallpaper": runWallpaper(Boolean.getBoolean("preview")); break;
                case "Screensaver": runScreensaver(); break;
                case "UpdateReceiver": runUpdateReceiver(); break;
                case "Popup": runPopup(); break;
                default: show(startActivity(activityClass(component), new Intent()), component);
            }
            // Runs for every component, not only activities; when nothing is started it returns
            // after about two seconds with null, and the result is ignored because report reads
            // the same queue.
            awaitStartedActivity();
            report();
        } finally {
            server.stop();
        }
    }

    /**
     * Maps a -Dcomponent name to its activity class; names are matched exactly, case included.
     */
    static Class<? extends Activity> activityClass(String name) {
        switch (name) {
            case "MainActivity": return MainActivity.class;
            case "LauncherActivity": return LauncherActivity.class;
            case "ScreenSaverActivity": return ScreenSaverActivity.class;
            case "SettingsActivityWallpaper": return SettingsActivityWallpaper.class;
            case "SettingsActivityDaydream": return SettingsActivityDaydream.class;
            case "OpenSourceLicensesActivity": return OpenSourceLicensesActivity.class;
            default: throw new IllegalArgumentException("no such component: " + name);
        }
    }

    /** Creates, starts and resumes the activity, then runs what it posted for the next seconds. */
    public static <T extends Activity> T startActivity(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, as a
        // launch would.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Advances the looper clock by five seconds, so work the activity posted with delays up to
        // that long runs now, without real waiting.
        idle(5);
        String click = System.getProperty("click");
        // The click property names a view id resource, e.g. -Dclick=done looks up R.id.done by
        // name; an activity already finishing is not clicked.
        if (click != null && !activity.isFinishing()) {
            Context app = RuntimeEnvironment.getApplication();
            activity.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())).performClick();
            idle(1);
        }
        return activity;
    }

    /** Waits up to two seconds for an activity that the app starts from its own thread, as MainActivity does. */
    public static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 200 tries of 10 ms real time, about two seconds, since the app's own thread does
        // not follow the looper's clock; peeking leaves the intent queued for report or a test's
        // next().
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) Thread.sleep(10);
        return shadowOf(app).peekNextStartedActivity();
    }

    public static void idle(int seconds) {
        // idleFor moves the main looper's clock forward and runs each task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Robolectric does not attach wallpaper engines: this does the system's part. */
    public static Wallpaper.LiveEngine attachEngine(Wallpaper wallpaper, boolean preview) throws Exception {
        // The engine the service builds is taken as it is; nothing in it is replaced.
        Wallpaper.LiveEngine engine = (Wallpaper.LiveEngine) wallpaper.onCreateEngine();
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // allocateInstance creates the platform's engine wrapper without running its constructor,
        // so no system connection is needed; the only field set on it is the preview flag.
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
        Field isPreview = wrapperClass.getDeclaredField("mIsPreview");
        isPreview.setAccessible(true);
        isPreview.setBoolean(wrapper, preview);
        // The engine reads its preview state through this wrapper, so the wrapper must be in place
        // before onCreate runs.
        Field engineWrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        engineWrapper.setAccessible(true);
        engineWrapper.set(engine, wrapper);
        // Called by hand last, after the preview flag can be read, as the system would after
        // binding.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    public static MotionEvent touchDown() {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the point is x 100, y 200, with no
        // meta keys.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0);
    }

    static void runWallpaper(boolean preview) throws Exception {
        // A short session in the order the system would drive it: shown, touched, hidden,
        // destroyed; idle(1) then runs what those steps posted.
        Wallpaper.LiveEngine engine = attachEngine(Robolectric.setupService(Wallpaper.class), preview);
        engine.onVisibilityChanged(true);
        engine.onTouchEvent(touchDown());
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        idle(1);
    }

    static void runScreensaver() {
        Screensaver dream = Robolectric.setupService(Screensaver.class);
        dream.onDreamingStarted();
        // Taking the intent removes it from the queue, so the activity started below is not
        // printed again by report.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("dream started " + intent);
        show(startActivity(ScreenSaverActivity.class, intent), "ScreenSaverActivity");
    }

    static void runUpdateReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle(1);
    }

    /** The library's Popup, shown below the settings screen's Done button. */
    static void runPopup() {
        // The Done button serves as the anchor, and its position and height are printed so they
        // can be set beside the popup window's x and y.
        SettingsActivityWallpaper activity = startActivity(SettingsActivityWallpaper.class, new Intent());
        View anchor = activity.findViewById(com.fennebex.pro.earth.R.id.done);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        ExamplePopup popup = new ExamplePopup();
        // This show overload takes the anchor view; idle(1) lets the dialog fragment commit, so
        // getDialog is not null on the next lines.
        popup.show(activity.getSupportFragmentManager(), "popup", anchor);
        idle(1);
        android.view.WindowManager.LayoutParams params = popup.getDialog().getWindow().getAttributes();
        System.out.println("anchor at " + at[0] + "," + at[1] + " height " + anchor.getHeight()
                + "; popup window at " + params.x + "," + params.y);
    }

    /**
     * Content made in code, a single TextView, so the popup needs no layout resource.
     */
    public static class ExamplePopup extends Popup {
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            TextView text = new TextView(getContext());
            text.setText("Popup");
            return text;
        }
    }

    static void report() {
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedActivity call removes one intent, so the loop prints every queued
        // start once, oldest first, and stops at null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("started activity " + intent + " " + intent.getExtras());
        for (Toast toast : shadowOf(app).getShownToasts())
            System.out.println("toast \"" + text(toast) + "\"");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            System.out.println("notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": \""
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" -> " + shadowOf(n.contentIntent).getSavedIntent());
    }

    public static String text(Toast toast) {
        // A toast without a custom view keeps its text only in the shadow's private text field,
        // read here by reflection; otherwise the texts of the view tree are joined.
        if (toast.getView() == null) return org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text");
        StringBuilder text = new StringBuilder();
        collect(toast.getView(), text);
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        // Depth-first, in child order: a layout holding TextViews A and B gives AB; other views
        // add nothing themselves.
        if (view instanceof TextView) text.append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    /** Draws the activity's window as the system would in a frame; Robolectric draws none itself. */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Both sides are at least 1 because createBitmap rejects a zero size; a window not yet
        // laid out gives a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into target/start-NAME.png. */
    static void show(Activity activity, String name) {
        // The first draw lets views post the work that drawing starts; idle(1) runs it, and the
        // second, settled draw is the one saved.
        draw(activity);
        idle(1);
        Bitmap bitmap = draw(activity);
        // The click name is added when set, e.g. MainActivity with -Dclick=done gives
        // target/start-MainActivity-done.png; a failed write is rethrown unchecked, so the test
        // fails.
        String file = "target/start-" + name + (System.getProperty("click") != null ? "-" + System.getProperty("click") : "") + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screen saved to " + file);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
