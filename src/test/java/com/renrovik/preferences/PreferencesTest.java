/*
 * Checks that the settings controls in the wallpaper settings activity keep their views and their
 * SharedPreferences keys in step both ways, and that listeners, adapters and popups behave as the
 * app relies on. JUnit builds a new instance for each test, so every test gets a freshly started
 * activity and shares the `sp` handle with the controls. Tests open a sub screen with `subScreen`,
 * find controls by child position or id, and act on them. The `touch` and `select` helpers then
 * stand in for the user, and each step ends with `Start.idle` so posted work has run before the
 * asserts.
 */
package com.renrovik.preferences;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fennebex.earth.Start;
import com.fennebex.earth.settings.SettingsActivityWallpaper;
import com.fennebex.earth.settings.SettingsBaseActivity;
import com.fennebex.earth.settings.SettingsTest;
import com.fennebex.pro.earth.R;
import com.renrovik.nativeui.views.ImageSpinner;
import com.renrovik.nativeui.views.ImageSpinnerAdapter;
import com.renrovik.nativeui.views.ImageSpinnerAdapterItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    SettingsBaseActivity activity = Start.startActivity(SettingsActivityWallpaper.class, new android.content.Intent());

    /**
     * Passes the held activity to `SettingsTest.subScreen` and returns the view it yields; tests
     * index its children by position, so layout order matters.
     */
    View subScreen(int button) {
        return SettingsTest.subScreen(activity, button);
    }

    /**
     * Idling after back lets the screen change finish; tests call this before opening a second sub
     * screen.
     */
    void back() {
        activity.onBackPressed();
        Start.idle(1);
    }

    /**
     * Sends only ACTION_DOWN at (1,1) with time 0. Preference spinners store a choice only after a
     * touch, and the seek bar test adds its own ACTION_UP to end the drag.
     */
    public static void touch(View view) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Idles after `setSelection` so that selection callbacks posted to the main looper run before
     * the caller asserts.
     */
    static void select(AdapterView<?> spinner, int position) {
        spinner.setSelection(position);
        Start.idle(1);
    }

    @Test
    public void controlsBindTwoWayToTheirKeys() {
        ViewGroup effects = (ViewGroup) subScreen(R.id.effects);
        SwitchPreference clouds = (SwitchPreference) effects.getChildAt(0);
        CheckBoxPreference lights = (CheckBoxPreference) effects.getChildAt(1);
        assertTrue(clouds.isChecked());
        clouds.toggle();
        lights.toggle();
        // The default of true means a false result can only come from the toggle having written
        // the key.
        assertFalse(sp.getBoolean("clouds", true));
        assertFalse(sp.getBoolean("night_lights", true));
        sp.edit().putBoolean("clouds", true).putBoolean("night_lights", true).commit();
        assertTrue(clouds.isChecked());
        assertTrue(lights.isChecked());
        // After leaving the screen the controls are detached, so the later write must not reach
        // them.
        back();
        sp.edit().putBoolean("night_lights", false).commit();
        assertTrue("a detached control stops following", lights.isChecked());

        TableLayout quality = subScreen(R.id.quality).findViewById(R.id.tableLayout1);
        SpinnerPreference clouds2 = (SpinnerPreference) ((TableRow) quality.getChildAt(2)).getChildAt(1);
        // Picking the fourth row of the clouds spinner stores its position, 3, under
        // `texres_clouds`.
        select(clouds2, 3);
        assertEquals(3, sp.getInt("texres_clouds", 0));
        sp.edit().putInt("texres_clouds", 0).commit();
        assertEquals(0, clouds2.getSelectedItemPosition());

        ImageSpinnerPreference all = (ImageSpinnerPreference) ((TableRow) quality.getChildAt(0)).getChildAt(1);
        // With no `texres_all` stored yet, the spinner starts on position 2.
        assertEquals(2, all.getSelectedItemPosition());
        select(all, 4);
        // A selection made before any touch counts as programmatic, so the key must stay absent.
        assertFalse("selections before the first touch are not stored", sp.contains("texres_all"));
        touch(all);
        select(all, 5);
        assertEquals(5, sp.getInt("texres_all", 0));
        sp.edit().putInt("texres_all", 1).commit();
        assertEquals(1, all.getSelectedItemPosition());
    }

    @Test
    public void seekBarMapsProgressOntoMinMaxAndSteps() {
        SeekBarPreference brightness = (SeekBarPreference) ((ViewGroup) subScreen(R.id.brightness)).getChildAt(1);
        assertEquals(1000, brightness.getMax());
        assertEquals(615, brightness.getProgress());
        // Progress 500 of max 1000 with fromUser true is stored as 0.85.
        brightness.onProgressChanged(brightness, 500, true);
        assertEquals(0.85f, sp.getFloat("brightness", 0), 1e-6);
        // The same call with fromUser false must leave 0.85 in place.
        brightness.onProgressChanged(brightness, 100, false);
        assertEquals("only the user's changes are stored", 0.85f, sp.getFloat("brightness", 0), 1e-6);
        // A stored 1.5 puts the bar at 1000, its end.
        sp.edit().putFloat("brightness", 1.5f).commit();
        assertEquals(1000, brightness.getProgress());
        final List<String> told = new ArrayList<>();
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { told.add("progress"); }
            public void onStartTrackingTouch(SeekBar bar) { told.add("start"); }
            public void onStopTrackingTouch(SeekBar bar) { told.add("stop"); }
        });
        // A DOWN then UP on the bar must reach the caller's listener as start, progress, stop in
        // that order, alongside the preference's own handling.
        touch(brightness);
        brightness.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("the caller's listener hears the drag", Arrays.asList("start", "progress", "stop"), told);
        back();
        ViewGroup speed = subScreen(R.id.camera).findViewById(R.id.seekBarContainer);
        SeekBarPreference timeSpeed = (SeekBarPreference) speed.getChildAt(1);
        assertEquals(100, timeSpeed.getMax());
        // For time speed, 25 of max 100 is stored as 2.5.
        timeSpeed.onProgressChanged(timeSpeed, 25, true);
        assertEquals(2.5f, sp.getFloat("timeSpeed", 0), 1e-6);
    }

    @Test
    public void imageSpinnerRestoresStoredChoiceOnDisabledItemOrVeto() {
        ImageSpinnerPreference view = subScreen(R.id.camera).findViewById(R.id.spinnerInitialView);
        final List<Integer> told = new ArrayList<>();
        ((ImageSpinnerAdapterItem) view.getItemAtPosition(3)).enabled = false;
        touch(view);
        select(view, 3);
        // The spinner falls back to position 2 and stores nothing.
        assertEquals(2, view.getSelectedItemPosition());
        assertFalse(sp.contains("view"));

        view.setOnItemSelectedListener(new ImageSpinner.OnItemSelectedListener() {
            public boolean onItemSelected2(AdapterView<?> parent, View v, int position, long id) {
                told.add(position);
                // Returning false vetoes position 4; every other position is accepted.
                return position != 4;
            }
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        select(view, 4);
        // The veto restores position 2 and again writes nothing.
        assertEquals(2, view.getSelectedItemPosition());
        assertFalse(sp.contains("view"));
        select(view, 1);
        assertEquals(1, sp.getInt("view", 0));
        // The listener is asked about both the vetoed and the accepted choice.
        assertTrue(told.contains(4) && told.contains(1));
    }

    @Test
    public void imageSpinnerAdapterPadsShorterArrayAndDrawsDisabledItems() {
        ImageSpinnerPreference view = subScreen(R.id.camera).findViewById(R.id.spinnerInitialView);
        ImageSpinnerAdapter adapter = (ImageSpinnerAdapter) view.getAdapter();
        // The adapter has 8 items. Item 5 has image_id -1, the filler for an image array shorter
        // than the text array.
        assertEquals(8, adapter.getCount());
        assertEquals(R.drawable.ic_launcher, adapter.getItem(4).image_id);
        assertEquals(-1, adapter.getItem(5).image_id);
        assertEquals("Orbit", adapter.getItem(7).text);
        ViewGroup parent = (ViewGroup) view.getParent();
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(com.renrovik.R.id.icon).getVisibility());
        // Items without an image keep their icon view but hide it as INVISIBLE.
        assertEquals(View.INVISIBLE, adapter.getView(5, null, parent).findViewById(com.renrovik.R.id.icon).getVisibility());
        adapter.getItem(5).enabled = false;
        // A disabled item's drop-down row is drawn at alpha 0.6.
        assertEquals(0.6f, adapter.getDropDownView(5, null, parent).getAlpha(), 1e-6);
    }

    @Test
    public void listenersHearOnlyTheirKeysUntilUnregistered() {
        final List<String> heard = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener a = (p, k) -> heard.add("a:" + k);
        SharedPreferences.OnSharedPreferenceChangeListener b = (p, k) -> heard.add("b:" + k);
        // Listener a is registered for x and y, and b only for y.
        PreferenceListeners.registerListenerForKey("x", a);
        PreferenceListeners.registerListenerForKey("y", a);
        PreferenceListeners.registerListenerForKey("y", b);
        // Trace: x=1 gives "a:x". y=1 gives "a:y" then "b:y", in registration order. After b
        // leaves y, y=2 gives only "a:y". After a is removed from every key, the last commit is
        // heard by no one.
        sp.edit().putInt("x", 1).commit();
        sp.edit().putInt("y", 1).commit();
        PreferenceListeners.unregisterListenerForKey("y", b);
        sp.edit().putInt("y", 2).commit();
        PreferenceListeners.unregisterListener(a);
        sp.edit().putInt("x", 2).putInt("y", 3).commit();
        assertEquals(List.of("a:x", "a:y", "b:y", "a:y"), heard);
    }

    @Test
    public void popupSitsBelowAnchorAndIsDismissedOnPause() {
        // Built through a Robolectric controller rather than the field activity, so the test can
        // drive rotation and pause.
        ActivityController<SettingsActivityWallpaper> controller = Robolectric.buildActivity(SettingsActivityWallpaper.class).setup();
        View anchor = controller.get().findViewById(R.id.done);
        Start.ExamplePopup popup = new Start.ExamplePopup();
        popup.show(controller.get().getSupportFragmentManager(), "popup", anchor);
        Start.idle(1);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        android.view.WindowManager.LayoutParams params = popup.getDialog().getWindow().getAttributes();
        assertEquals(at[0], params.x);
        // The popup window is placed at the anchor's left edge and just below its bottom.
        assertEquals(at[1] + anchor.getHeight(), params.y);
        // Rules out a pass where every value is zero.
        assertTrue(at[0] > 0 && anchor.getHeight() > 0);
        // Shifting the anchor down by 30 before rotating shows that the popup is placed again from
        // the anchor's new spot.
        anchor.setTranslationY(30);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The fragment manager must keep the same popup instance across the configuration change.
        assertSame("kept over rotation", popup, controller.get().getSupportFragmentManager().findFragmentByTag("popup"));
        assertEquals(at[1] + 30 + anchor.getHeight(), popup.getDialog().getWindow().getAttributes().y);
        // Pausing the activity dismisses the popup, which leaves it with no dialog.
        controller.pause();
        Start.idle(1);
        assertNull(popup.getDialog());
    }
}
