/*
 * Sends the user to the system screen for this app's live wallpaper service, then closes without
 * showing any screen of its own. It first stores a "version" preference when none exists, so later
 * UpdateReceiver.ensureVersion calls return 25 instead of deriving a value. If the direct preview
 * request throws, it falls back to the general live wallpaper list with a guide toast. If that
 * also throws, it only shows a toast naming the app.
 */
package com.fennebex.earth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.pro.earth.R;

@SuppressWarnings("deprecation")
public class LauncherActivity extends Activity {

    /* When started, try to open the wallpaper
     * picker dialogue for this wallpaper and close myself.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Checked by key presence, so a value already stored under "version" is never overwritten
        // here.
        if (!sp.getAll().containsKey("version")) {
            sp.edit().putInt("version", 25).apply();
        }
        try {
            // The service is named by a class name string, so renaming Wallpaper means updating
            // this string too.
            startActivity(new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    .putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(getPackageName(),
                                    "com.fennebex.earth.Wallpaper")
                    ));
        } catch (Exception e) {
            try {
                // If WallpaperManager fails (may not exist), try backup action
                startActivity(new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                Toast toast = new Toast(this);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(getLayoutInflater().inflate(R.layout.pick_wallpaper_toast, null));
                ((TextView)toast.getView().findViewById(R.id.textViewPickWallpaperToast)).setText(getString(R.string.pick_wallpaper_guide) + " \""+ getString(R.string.app_name) +"\"");
                toast.show();
            }
            catch (Exception e2) {
                // If backup action also fails, tell user manually
                Toast.makeText(this, getString(R.string.i_am_a_wallpaper)+" \""+getString(R.string.app_name)+"\"", Toast.LENGTH_LONG).show();
            }
        }
        // Reached on every path, including both failures, so this activity never stays open after
        // resuming.
        finish();
    }
}
