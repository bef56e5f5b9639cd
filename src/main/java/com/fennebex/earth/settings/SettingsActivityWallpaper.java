/*
 * Wallpaper settings screen, using every base default unchanged.
 */
package com.fennebex.earth.settings;

public class SettingsActivityWallpaper extends SettingsBaseActivity{
}
