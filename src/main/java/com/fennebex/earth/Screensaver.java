/*
 * Daydream service that draws nothing itself: when dreaming starts it finishes and opens
 * ScreenSaverActivity in a new task, which starting an activity from a service requires.
 */
package com.fennebex.earth;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;

public class Screensaver extends DreamService {

    @Override
    public void onCreate() {
        super.onCreate();
        UpdateReceiver.ensureVersion(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
    }

    @Override
    public void onDreamingStarted() {
        finish();
        startActivity(
                new Intent(this, ScreenSaverActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }
}
