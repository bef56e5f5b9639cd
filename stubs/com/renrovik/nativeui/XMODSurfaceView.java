// Stand-in for the XMOD engine's render view. The native renderer is not rebuilt here: the view
// draws a plain placeholder of the planet, one solid circle on a dark ground, while it runs.
package com.renrovik.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renrovik.application.Application;

public class XMODSurfaceView extends View {

	/** The engine surface behind the view; its id tells the engine which scene to render. */
	public static class Surface {
		public int id;

		public void setID(int id) {
			this.id = id;
			Log.i(Application.TAG, "surface id " + id);
		}
	}

	final Surface surface = new Surface();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	boolean rendering = true;

	public XMODSurfaceView(Context context) {
		super(context);
	}

	public XMODSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Surface getSurface() {
		return surface;
	}

	public void updateRotation() {
		invalidate();
	}

	public void onPause() {
		rendering = false;
		Log.i(Application.TAG, "surface " + surface.id + " paused");
		invalidate();
	}

	public void onResume() {
		rendering = true;
		Log.i(Application.TAG, "surface " + surface.id + " resumed");
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0, 8, 20));
		if (rendering) {
			paint.setColor(Color.rgb(30, 111, 200));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) * 0.35f, paint);
		}
	}
}
