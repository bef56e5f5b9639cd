/*
 * Checks the app's behaviour outside the settings screens under Robolectric. MainActivity's launch
 * decision is fed a JSON config through ConfigServer. The launcher's use of the live-wallpaper
 * picker, with its fallbacks, is checked, and so are the wallpaper engine's rendering states,
 * preview settings, the screensaver pausing wallpapers and the update notice. Each check reads
 * what the app did from the shadow application's queues of started activities and shown toasts.
 * The Start helpers advance the looper clock, attach engines and read toast text.
 */
package com.fennebex.earth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import appconfig.ConfigServer;

import com.fennebex.earth.settings.SettingsActivityWallpaper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Gives each test a fresh directory, removed afterwards; launch(String) writes its JSON files
     * there.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences of Robolectric's application for this test, written and read
     * directly to set up and check each case.
     */
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    Intent next() {
        // Removes and returns the oldest started-activity intent, or null when none is queued, so
        // successive calls see starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    List<Toast> toasts() {
        // All toasts shown so far in this test, oldest first; index 0 is the first toast.
        return shadowOf(app).getShownToasts();
    }

    /**
     * Serves the given file as config while MainActivity starts, and returns the activity it then
     * started, or null if it started none.
     */
    Intent launch(File json) throws Exception {
        ConfigServer server = new ConfigServer(json);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Two seconds of looper time, less than the three the message names, so the activity
            // must not have asked yet.
            Start.idle(2);
            assertNull("asks only after 3 s", next());
            Start.idle(2);
            // Waits real time for the start made from the app's own thread; the intent stays
            // queued, and next() takes it.
            Start.awaitStartedActivity();
            return next();
        } finally {
            server.stop();
        }
    }

    Intent launch(String json) throws Exception {
        File file = folder.newFile();
        // Written as UTF-8 bytes, so the file holds exactly the given string.
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return launch(file);
    }

    @Test
    public void launchOpensShippedConfigsPaidAppUrl() throws Exception {
        Intent intent = launch(ConfigServer.SHIPPED);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The shipped config leads to a view intent for the paid app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.fennebex.pro.earth", intent.getDataString());
    }

    @Test
    public void launchFollowsIsfreeAndUnderReva() throws Exception {
        // isfree true with underReva false starts the launcher; with underReva true nothing is
        // started.
        Intent intent = launch("{\"isfree\":true,\"underReva\":false}");
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(launch("{\"isfree\":true,\"underReva\":true}"));
        // The log is cleared first, so entry 0 under tag Error is the one the bad JSON produced.
        ShadowLog.reset();
        assertNull(launch("not json"));
        assertTrue(ShadowLog.getLogsForTag("Error").get(0).msg.contains("JSONException"));
    }

    @Test
    public void launchScreenAnswersWhileTheConfigServerIsSilent() throws Exception {
        // Port 0 picks a free port on loopback, with a backlog of 1; connections are queued but
        // never answered, so a request routed here hangs.
        final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The proxy properties send the app's plain HTTP requests to the silent socket.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        Timer timer = new Timer(true);
        // A daemon timer closes the socket after ten real seconds, so accept below cannot block
        // forever if the app never connects.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try { silent.close(); } catch (IOException e) { }
            }
        }, 10000);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Four seconds of looper time pass at once, well before the real-time timer, so the
            // socket must still be open.
            Start.idle(4);
            assertFalse("the screen waited for the request", silent.isClosed());
            // Accepting a queued connection shows that the app did send its request; it is closed
            // unanswered.
            silent.accept().close();
        } finally {
            timer.cancel();
            silent.close();
            // The proxy is cleared so that later tests connect directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void launcherAsksPickerForThisWallpaperAndStoresVersion() {
        // The first launch asks the change-live-wallpaper screen for this app's Wallpaper
        // component and stores version 25.
        Start.startActivity(LauncherActivity.class, new Intent());
        Intent intent = next();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(app, Wallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(25, sp.getInt("version", 0));
        sp.edit().putInt("version", 3).commit();
        // With a version already stored, the launcher finishes and leaves that version as it was.
        assertTrue(Start.startActivity(LauncherActivity.class, new Intent()).isFinishing());
        assertEquals("a stored version stays", 3, sp.getInt("version", 0));
    }

    @Test
    public void launcherFallsBackToChooserThenToToast() {
        // checkActivities(true) makes starting an unresolved intent throw, so the change-wallpaper
        // screen fails and the launcher must fall back.
        shadowOf(app).checkActivities(true);
        Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "Chooser";
        // Only the chooser intent resolves, so the launcher starts it and shows a toast naming the
        // entry to pick.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, info);
        Start.startActivity(LauncherActivity.class, new Intent());
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, next().getAction());
        assertEquals("In the list, choose \"Earth Wallpaper\"", Start.text(toasts().get(0)));

        // With the chooser gone too, nothing can be started: the launcher finishes with a second
        // toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(chooser, "android");
        assertTrue(Start.startActivity(LauncherActivity.class, new Intent()).isFinishing());
        assertNull(next());
        assertTrue(Start.text(toasts().get(1)).endsWith("\"Earth Wallpaper\""));
    }

    @Test
    public void wallpaperEngineRendersWhileVisibleBehindLicenceCheck() throws Exception {
        // A non-preview engine opens no settings, stores version 9 and joins the Wallpaper.engines
        // list.
        Wallpaper.LiveEngine engine = Start.attachEngine(Robolectric.setupService(Wallpaper.class), false);
        assertNull("settings open only in preview", next());
        assertEquals(9, sp.getInt("version", 0));
        assertTrue(Wallpaper.engines.contains(engine));
        // Becoming visible starts rendering and shows the first toast; a touch down shows a
        // second.
        engine.onVisibilityChanged(true);
        assertTrue(engine.rendering);
        assertEquals(1, toasts().size());
        engine.onTouchEvent(Start.touchDown());
        assertEquals("touch down checks the licence", 2, toasts().size());
        // pause holds across a visibility change until resume; hiding also stops rendering, and
        // onDestroy takes the engine out of the list.
        engine.pause();
        assertFalse(engine.rendering);
        engine.onVisibilityChanged(true);
        assertFalse("stays paused", engine.rendering);
        engine.resume();
        assertTrue(engine.rendering);
        engine.onVisibilityChanged(false);
        assertFalse(engine.rendering);
        engine.onDestroy();
        assertFalse(Wallpaper.engines.contains(engine));
    }

    @Test
    public void previewOpensSettingsUntilTheyWereShown() throws Exception {
        // A preview engine opens the wallpaper settings only while settings_shown is not stored as
        // true.
        Start.attachEngine(Robolectric.setupService(Wallpaper.class), true);
        assertEquals(SettingsActivityWallpaper.class.getName(), next().getComponent().getClassName());
        sp.edit().putBoolean("settings_shown", true).commit();
        Start.attachEngine(Robolectric.setupService(Wallpaper.class), true);
        assertNull(next());
    }

    @Test
    public void daydreamOpensScreenSaverWhichPausesWallpapers() throws Exception {
        Wallpaper.LiveEngine engine = Start.attachEngine(Robolectric.setupService(Wallpaper.class), false);
        engine.onVisibilityChanged(true);
        // Once the dream starts, the wallpaper must already be visible and rendering, so the pause
        // can be seen.
        Screensaver dream = Robolectric.setupService(Screensaver.class);
        dream.onDreamingStarted();
        Intent intent = next();
        assertEquals(ScreenSaverActivity.class.getName(), intent.getComponent().getClassName());
        // Starting the screensaver activity stops the engine's rendering; its onPause starts it
        // again.
        ScreenSaverActivity activity = Start.startActivity(ScreenSaverActivity.class, intent);
        assertFalse(engine.rendering);
        assertTrue(toasts().size() >= 2);
        activity.onPause();
        assertTrue(engine.rendering);
        // Destroyed so that Wallpaper.engines no longer holds this test's engine.
        engine.onDestroy();
    }

    Notification update() {
        // The package-replaced broadcast is limited to this package; idle(1) runs the receiver,
        // and the first notification posted is returned, or null.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Start.idle(1);
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void updateNoticeOpensLauncher() {
        Notification notification = update();
        // The notice's title and text are checked as shown, and tapping it would open the
        // launcher.
        assertEquals("Earth Wallpaper has been updated", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to set the new wallpaper.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LauncherActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ensureVersionAndNoticeOnlyBelow20() {
        // A stored texres_clouds with no version makes ensureVersion report 20, and no notice is
        // posted.
        sp.edit().putInt("texres_clouds", 1).commit();
        assertEquals(20, UpdateReceiver.ensureVersion(sp));
        assertNull(update());
        // With version 19 stored, ensureVersion keeps 19 and the notice is posted.
        sp.edit().putInt("version", 19).commit();
        assertEquals(19, UpdateReceiver.ensureVersion(sp));
        assertNotNull(update());
    }
}
