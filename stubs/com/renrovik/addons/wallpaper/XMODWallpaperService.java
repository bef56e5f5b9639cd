// Stand-in for the XMOD engine's wallpaper service. The native renderer is not rebuilt here:
// the engine keeps whether it renders, and logs each change.
package com.renrovik.addons.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.renrovik.application.Application;

public abstract class XMODWallpaperService extends WallpaperService {

	public class XMODWallpaperEngine extends Engine {
		public boolean rendering;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Log.i(Application.TAG, "wallpaper engine created");
		}

		@Override
		public void onDestroy() {
			rendering = false;
			Log.i(Application.TAG, "wallpaper engine destroyed");
			super.onDestroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			Log.i(Application.TAG, "touch " + MotionEvent.actionToString(event.getAction()) + " at " + event.getX() + "," + event.getY());
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			rendering = visible;
			Log.i(Application.TAG, "rendering " + (visible ? "on" : "off"));
			super.onVisibilityChanged(visible);
		}
	}
}
