// Stand-in for the XMOD engine's signal channel. The native renderer is not rebuilt here:
// each signal it would receive is logged under the engine's tag.
package com.renrovik.application;

import android.util.Log;

public class Signals {
	public static void Send(String name, String value) {
		Log.i(Application.TAG, "signal " + name + " \"" + value + "\"");
	}
}
