/*
 * Runs the full-screen screensaver. The native library is loaded before the base class starts.
 * While this activity is in the foreground, every engine in Wallpaper.engines is paused, and they
 * are resumed when it leaves.
 */
package com.fennebex.earth;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renrovik.addons.licensing.Licensing;
import com.renrovik.addons.screensaver.XMODScreensaverActivity;
import com.renrovik.application.Application;

public class ScreenSaverActivity extends XMODScreensaverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Version seeding and library loading must come before super.onCreate, which starts the
        // base screensaver.
        UpdateReceiver.ensureVersion(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        Application.LoadLibrary(getApplicationContext(), "libEarth");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // resume restores each engine to its last reported visibility rather than forcing it
        // visible.
        for (Wallpaper.LiveEngine engine: Wallpaper.engines) engine.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Licensing.check(getApplicationContext());
        for (Wallpaper.LiveEngine engine: Wallpaper.engines) engine.pause();
    }
}
