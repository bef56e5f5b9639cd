// Stand-in for the XMOD engine's application class. The native renderer is not rebuilt here:
// loading its library is only logged, and the application context is kept for the app's own code.
package com.renrovik.application;

import android.content.Context;
import android.util.Log;

public class Application extends android.app.Application {
	public static final String TAG = "XMOD";

	/** The application context, kept when the app starts and when the engine is loaded. */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static void LoadLibrary(Context context, String name) {
		Application.context = context.getApplicationContext();
		Log.i(TAG, "engine library " + name + " loaded");
	}
}
