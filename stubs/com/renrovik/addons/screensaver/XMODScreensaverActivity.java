// Stand-in for the XMOD engine's daydream activity. The native renderer is not rebuilt here:
// it shows the engine's placeholder view full screen and pauses it with the activity.
package com.renrovik.addons.screensaver;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.renrovik.nativeui.XMODSurfaceView;

public class XMODScreensaverActivity extends Activity {
	protected XMODSurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		surfaceView = new XMODSurfaceView(this);
		setContentView(surfaceView);
	}

	@Override
	public void onPause() {
		super.onPause();
		surfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.onResume();
	}
}
