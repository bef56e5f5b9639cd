/*
 * Daydream settings screen; sets isDaydream before onCreate reads it.
 */
package com.fennebex.earth.settings;

public class SettingsActivityDaydream extends SettingsBaseActivity {

    public SettingsActivityDaydream(){
        isDaydream = true;
    }


}
