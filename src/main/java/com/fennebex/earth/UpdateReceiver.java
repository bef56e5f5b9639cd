/*
 * Keeps the stored "version" preference that the app's entry points read before doing any work.
 * When the app package is replaced, it posts a notification if that version is below 20.
 * ensureVersion writes a value only on its first call; after that, calls only read it. Tapping the
 * notification opens LauncherActivity.
 */
package com.fennebex.earth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.fennebex.pro.earth.R;

public class UpdateReceiver extends BroadcastReceiver {

    public static int ensureVersion(SharedPreferences sp)
    {
        // -1 means the key is missing; any stored value is returned unchanged.
        int version = sp.getInt("version", -1);
        if(version == -1)
        {
            // Example: with no "version" and no "texres_clouds" key the result is 9; with
            // "texres_clouds" present it is 20.
            if(!sp.getAll().containsKey("texres_clouds"))
                version = 9;
            else
                version = 20;
            sp.edit().putInt("version", version).apply();
        }
        return version;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the broadcast sent when this app's own package is replaced is handled; other
        // actions are ignored.
        if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int version = ensureVersion(sp);
            // A derived 9, or any stored value under 20, posts the notice; 20 and 25 do not.
            if(version < 20)
            {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name) + " " + context.getString(R.string.update_notification_title))
                        .setContentText(context.getString(R.string.update_notification_text))
                        .setAutoCancel(true);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and notify id
                // 0 replaces any earlier notice instead of adding another.
                builder.setContentIntent(PendingIntent.getActivity(
                        context.getApplicationContext(),
                        0,
                        new Intent(context, LauncherActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT
                ));
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, builder.build());
            }
        }
    }
}
