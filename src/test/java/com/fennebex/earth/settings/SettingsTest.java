/*
 * Checks the settings activities under Robolectric. A pager of pages carries indicator circles and
 * arrow buttons that wrap round at both ends. Buttons on the Main page open sub-screens in
 * settingsContainer, which hide the pager until Back. Rows on the camera and quality screens show
 * or hide as preferences change. Pickers and confirm dialogs store values or send signals, and
 * link buttons start intents. Screens are opened and the clock advanced through Start's helpers,
 * and signals are read from the XMOD log tag.
 */
package com.fennebex.earth.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennebex.earth.Start;
import com.fennebex.pro.earth.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Opens through Start.startActivity, so the activity is resumed and its posted work for five
     * seconds has run.
     */
    static SettingsBaseActivity open(Class<? extends SettingsBaseActivity> cls, Intent intent) {
        return Start.startActivity(cls, intent);
    }

    static SettingsBaseActivity open() {
        return open(SettingsActivityWallpaper.class, new Intent());
    }

    /**
     * idle(1) lets a click's fragment transactions and dialogs take place before the test checks
     * them.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        Start.idle(1);
    }

    /** Robolectric draws no frames: draw the window as the system would, so the pager's scroll goes on. */
    static void frames(SettingsBaseActivity a) {
        // Three rounds of one second each followed by a draw are enough for the scroll in these
        // tests to finish; the last idle runs what the final draw posted.
        for (int i = 0; i < 3; i++) {
            Start.idle(1);
            Start.draw(a);
        }
        Start.idle(1);
    }

    /**
     * Returns the index of the circle whose background was created from circle_active, or -1 if
     * none was.
     */
    static int activeCircle(SettingsBaseActivity a) {
        for (int i = 0; i < a.indicatorLayout.getChildCount(); i++)
            if (shadowOf(a.indicatorLayout.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.circle_active)
                return i;
        return -1;
    }

    /** Opens a Main page button's sub-screen and returns its view. */
    public static View subScreen(SettingsBaseActivity a, int button) {
        // The clicked button replaces the contents of settingsContainer, so the fragment found
        // there afterwards is the sub-screen.
        click(a.getWindow().getDecorView(), button);
        return a.getSupportFragmentManager().findFragmentById(R.id.settingsContainer).getView();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    List<String> signals() {
        // Only this tag's messages starting with signal, in log order; tests call ShadowLog.reset
        // first so that only new signals count.
        return ShadowLog.getLogsForTag("XMOD").stream().map(l -> l.msg).filter(m -> m.startsWith("signal")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void wallpaperSettingsPagerCirclesButtonsAndDone() {
        SettingsBaseActivity a = open();
        // The wallpaper settings open at pager item 1 with circle 0 active: the item is the circle
        // index plus one, so circle 2 leads to item 3.
        assertEquals(2, a.surfaceView.getSurface().id);
        assertTrue(sp.getBoolean("settings_shown", false));
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals(5, a.indicatorLayout.getChildCount());
        assertEquals(0, activeCircle(a));
        a.indicatorLayout.getChildAt(2).performClick();
        frames(a);
        assertEquals(3, a.viewPager.getCurrentItem());
        assertEquals(2, activeCircle(a));
        // Each arrow moves one item, e.g. from 3 right to 4 and back left to 3.
        a.scrollRightButton.performClick();
        Start.idle(1);
        assertEquals(4, a.viewPager.getCurrentItem());
        a.scrollLeftButton.performClick();
        Start.idle(1);
        assertEquals(3, a.viewPager.getCurrentItem());
        click(a.getWindow().getDecorView(), R.id.done);
        // Done finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void pagerWrapsRoundAtBothEnds() {
        SettingsBaseActivity a = open();
        // Left from item 1 lands on item 5, the last circle; right from 5 lands back on item 1.
        a.scrollLeftButton.performClick();
        frames(a);
        assertEquals(5, a.viewPager.getCurrentItem());
        assertEquals(4, activeCircle(a));
        a.scrollRightButton.performClick();
        frames(a);
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals(0, activeCircle(a));
    }

    @Test
    public void subScreenHidesPagerUntilBack() {
        SettingsBaseActivity a = open();
        // A sub-screen hides the pager, circles and arrows; Back brings them back.
        subScreen(a, R.id.touch);
        assertEquals(View.GONE, a.viewPager.getVisibility());
        assertEquals(View.GONE, a.indicatorLayout.getVisibility());
        assertEquals(View.GONE, a.scrollLeftButton.getVisibility());
        a.onBackPressed();
        Start.idle(1);
        assertEquals(View.VISIBLE, a.viewPager.getVisibility());
        assertEquals(View.VISIBLE, a.scrollRightButton.getVisibility());
    }

    @Test
    public void supportPageButtonOpensStoreAndThanks() {
        // The show_support_options extra opens the support page at item 4, circle 3; its first
        // child is the button wired in XML.
        SettingsBaseActivity a = open(SettingsActivityWallpaper.class, new Intent().putExtra("show_support_options", true));
        assertEquals(4, a.viewPager.getCurrentItem());
        assertEquals(3, activeCircle(a));
        ((ViewGroup) a.fragments[4].getView()).getChildAt(0).performClick();
        assertEquals("market://details?id=com.fennebex.pro.earth", next().getDataString());
        // The button opens the store page and shows exactly one thank-you toast.
        assertEquals(1, shadowOf(app).getShownToasts().stream().filter(t -> Start.text(t).startsWith("Thank you")).count());
    }

    @Test
    public void daydreamSettingsUseDaydreamPages() {
        // Daydream settings use surface 4, lack the camera and daydream buttons on the Main page,
        // and use another animation layout.
        SettingsBaseActivity a = open(SettingsActivityDaydream.class, new Intent());
        assertEquals(4, a.surfaceView.getSurface().id);
        View main = a.fragments[2].getView();
        assertNull(main.findViewById(R.id.camera));
        assertNull(main.findViewById(R.id.daydream));
        assertFalse("daydream animation layout", ((ViewGroup) subScreen(a, R.id.animation)).getChildAt(0) instanceof android.widget.CompoundButton);
    }

    @Test
    public void cameraDateButtonStoresPickedDateAndResetAsksFirst() {
        // dateMode 2 is stored before opening, so the camera screen shows the date button from the
        // start.
        sp.edit().putInt("dateMode", 2).commit();
        SettingsBaseActivity a = open();
        View camera = subScreen(a, R.id.camera);
        ShadowLog.reset();
        click(camera, R.id.dateButton);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picking the date opens the time picker next; both values are stored as picked, month
        // included.
        date.updateDate(2021, 5, 15);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2021, sp.getInt("year", 0));
        assertEquals(5, sp.getInt("month", 0));
        assertEquals(15, sp.getInt("day", 0));
        assertEquals(10, sp.getInt("hour", 0));
        assertEquals(30, sp.getInt("minute", 0));
        String shown = ((TextView) camera.findViewById(R.id.dateButton)).getText().toString();
        assertTrue(shown, shown.contains("2021") && shown.contains("10:30"));

        // Reset asks first: the negative button sends no signal, the positive one sends resetView.
        click(camera, R.id.reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.idle(1);
        assertTrue(signals().isEmpty());
        click(camera, R.id.reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle(1);
        assertEquals("signal resetView \"\"", signals().get(0));
    }

    @Test
    public void cameraRowsFollowViewAndDateMode() {
        SettingsBaseActivity a = open();
        View c = subScreen(a, R.id.camera);
        // view, dateMode -> date row, dateMode spinner, dateMode2 spinner, reset, date button, seek bar, camera target
        int[][] cases = {
                {2, 0, 1, 1, 0, 1, 0, 1, 0},
                {2, 1, 1, 1, 0, 1, 0, 0, 1},
                {4, 2, 1, 1, 0, 1, 1, 0, 0},
                {5, 2, 0, 0, 0, 0, 0, 0, 0},
                {6, 1, 1, 0, 1, 0, 0, 0, 0},
                {7, 2, 1, 0, 1, 0, 0, 0, 0},
        };
        int[] ids = {R.id.date, R.id.spinnerDateMode, R.id.spinnerDateMode2, R.id.reset, R.id.dateButton, R.id.seekBarContainer, R.id.spinnerCameraTarget};
        for (int[] k : cases) {
            // The screen stays open while each commit is made, so the rows must follow the
            // preference changes themselves.
            sp.edit().putInt("view", k[0]).putInt("dateMode", k[1]).commit();
            for (int i = 0; i < ids.length; i++)
                assertEquals("view " + k[0] + " dateMode " + k[1] + " row " + i,
                        k[i + 2] == 1 ? View.VISIBLE : View.GONE, c.findViewById(ids[i]).getVisibility());
        }
    }

    @Test
    public void choosingInitialViewSignalsSetView() {
        SettingsBaseActivity a = open();
        View c = subScreen(a, R.id.camera);
        com.renrovik.preferences.ImageSpinnerPreference view = c.findViewById(R.id.spinnerInitialView);
        ShadowLog.reset();
        com.renrovik.preferences.PreferencesTest.touch(view);
        // Choosing item 6 stores view 6, sends setView and shows the second date-mode spinner, as
        // the view 6 case in the row table expects.
        view.setSelection(6);
        Start.idle(1);
        assertEquals(6, sp.getInt("view", 0));
        assertTrue(signals().contains("signal setView \"\""));
        assertEquals(View.VISIBLE, c.findViewById(R.id.spinnerDateMode2).getVisibility());
    }

    @Test
    public void qualityRowsOnlyWhileTexresAllIs5() {
        SettingsBaseActivity a = open();
        TableLayout table = subScreen(a, R.id.quality).findViewById(R.id.tableLayout1);
        // Row 1 shows only while texres_all is 5; row 0 stays visible at any value, and the last
        // row shows at 5.
        assertEquals(View.GONE, table.getChildAt(1).getVisibility());
        sp.edit().putInt("texres_all", 5).commit();
        assertEquals(View.VISIBLE, table.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, table.getChildAt(table.getChildCount() - 1).getVisibility());
        sp.edit().putInt("texres_all", 4).commit();
        assertEquals(View.GONE, table.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, table.getChildAt(0).getVisibility());
    }

    @Test
    public void subScreensShowAndStoreTheirSettings() {
        SettingsBaseActivity a = open();
        int[] buttons = {R.id.touch, R.id.brightness, R.id.effects, R.id.animation, R.id.parallax};
        // Each sub-screen must be on screen, and Back returns to the pager before the next button
        // is clicked.
        for (int button : buttons) {
            View screen = subScreen(a, button);
            assertTrue(screen.isShown());
            a.onBackPressed();
            Start.idle(1);
        }
        View effects = subScreen(a, R.id.effects);
        ((android.widget.CompoundButton) ((ViewGroup) effects).getChildAt(0)).toggle();
        assertFalse(sp.getBoolean("clouds", true));
    }

    @Test
    public void daydreamButtonOpensSystemDreamSettingsElseToast() {
        SettingsBaseActivity a = open();
        click(a.fragments[2].getView(), R.id.daydream);
        // The daydream button opens the system dream settings; once nothing resolves, it starts
        // nothing and shows no_daydream as the latest toast.
        assertEquals(Settings.ACTION_DREAM_SETTINGS, next().getAction());
        shadowOf(app).checkActivities(true);
        click(a.fragments[2].getView(), R.id.daydream);
        assertNull(next());
        assertEquals(app.getString(R.string.no_daydream), Start.text(shadowOf(app).getShownToasts().get(shadowOf(app).getShownToasts().size() - 1)));
    }

    @Test
    public void infoPageNameLinksLicencesAndSocialButtons() {
        SettingsBaseActivity a = open();
        View info = a.fragments[1].getView();
        assertTrue(((TextView) info.findViewById(R.id.textViewAppName)).getText().toString().startsWith("Earth Wallpaper 2.4.1"));
        assertEquals(1, ((android.text.Spanned) ((TextView) info.findViewById(R.id.textViewCopyright)).getText()).getSpans(0, 99, android.text.style.URLSpan.class).length);
        // The licences link opens OpenSourceLicensesActivity, whose web view loads the licence
        // HTML.
        click(info, R.id.textViewOpenSourceLicenses);
        Intent licences = next();
        assertEquals(OpenSourceLicensesActivity.class.getName(), licences.getComponent().getClassName());
        OpenSourceLicensesActivity l = Start.startActivity(OpenSourceLicensesActivity.class, licences);
        assertEquals("Open-source licences", l.getTitle());
        assertTrue(shadowOf((WebView) l.findViewById(R.id.webViewOpenSourceLicenses)).getLastLoadDataWithBaseURL().data.contains("Android Support Library"));

        // The first two social buttons start their links directly; the third is checked with only
        // a resolvable web intent for its page.
        click(info, R.id.facebookbutton);
        assertEquals("fb://page/100000000001", next().getDataString());
        click(info, R.id.homepagebutton);
        assertEquals("https://www.example.com/", next().getDataString());
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://mobile.twitter.com/exampleapps"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        click(info, R.id.twitterbutton);
        assertEquals("https://mobile.twitter.com/exampleapps", next().getDataString());
    }

    @Test
    public void moreAppsPageLinksStore() {
        SettingsBaseActivity a = open();
        View more = a.fragments[3].getView();
        // Each app's store link is built from the suffix in the same position, e.g. the button
        // space opens the page for com.fennebex.space.
        String[] apps = {"space", "mars", "venus"};
        int[] ids = {R.id.space, R.id.mars, R.id.venus};
        for (int i = 0; i < 3; i++) {
            click(more, ids[i]);
            assertEquals("market://details?id=com.fennebex." + apps[i], next().getDataString());
        }
    }
}
