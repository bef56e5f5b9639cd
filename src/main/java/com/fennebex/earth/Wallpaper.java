/*
 * Live wallpaper service whose engines render through the XMOD base classes and run a license
 * check on each touch-down and on each visible, unpaused state. Every engine sits in the static
 * engines set from onCreate until onDestroy, so ScreenSaverActivity can pause and resume them all.
 * An engine reports itself visible to the base class only when the system says it is visible and
 * it is not paused. pause and resume call the base method directly, bypassing that gate. A preview
 * engine opens the settings screen until that screen has been shown once.
 */
package com.fennebex.earth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fennebex.earth.settings.SettingsActivityWallpaper;
import com.renrovik.addons.licensing.Licensing;
import com.renrovik.addons.wallpaper.XMODWallpaperService;
import com.renrovik.application.Application;

import java.util.HashSet;

public class Wallpaper extends XMODWallpaperService {

    /**
     * Static, so it is shared by every service instance and by ScreenSaverActivity.
     */
    static HashSet<LiveEngine> engines = new HashSet<>();

    public Wallpaper(){}

    @Override public WallpaperService.Engine onCreateEngine() { return new LiveEngine(); }


    public class LiveEngine extends XMODWallpaperEngine {

        /**
         * Last visibility reported by the system, kept so resume can restore it.
         */
        boolean visible = false;
        /**
         * True between pause and resume; while set, onVisibilityChanged always reports hidden to
         * the base class.
         */
        boolean paused = false;

        public LiveEngine() {}

        public void pause(){
            super.onVisibilityChanged(false);
            paused = true;
        }

        public void resume(){
            super.onVisibilityChanged(visible);
            paused = false;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            UpdateReceiver.ensureVersion(sp);
            Application.LoadLibrary(getApplicationContext(), "libEarth");
            // SettingsBaseActivity.onResume stores settings_shown as true, so this only fires
            // until the settings screen has resumed once; NEW_TASK is needed because an engine is
            // not an activity.
            if(isPreview() && !sp.getBoolean("settings_shown", false)){
                startActivity(new Intent(getApplicationContext(), SettingsActivityWallpaper.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            engines.add(this);
        }

        @Override
        public void onDestroy() {
            // Removed before super.onDestroy so a loop over the set never reaches an engine that
            // has been torn down.
            engines.remove(this);
            super.onDestroy();
        }

        // Get touch and move events.
        @Override
        public void onTouchEvent(MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                Licensing.check(getApplicationContext());
            }
            super.onTouchEvent(event);
        }

        // Suspend rendering when the screen disappears.
        @Override
        public void onVisibilityChanged(boolean visible) {
            // Stored even while paused, so a later resume uses the latest value: hidden, then
            // pause, then shown, then resume passes true to the base.
            this.visible = visible;
            if (visible && !paused) {
                Licensing.check(getApplicationContext());
            }
            if(visible && !paused) {
                Hooks.onSessionStart(Wallpaper.this);
                super.onVisibilityChanged(true);
            }
            else {
                super.onVisibilityChanged(false);
            }
        }
    }

}
