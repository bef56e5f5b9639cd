package com.fennebex.earth;

import android.content.Context;

public class Hooks {

    // Called when a wallpaper or settings session starts; does nothing.
    public static void onSessionStart(Context context) {
    }
}
