/*
 * Frameless dialog fragment placed directly below an anchor view, with its top-left corner at the
 * anchor's bottom-left on screen. The anchor must be given through the three-argument show, since
 * setPosition reads it on every resume and configuration change. The popup dismisses itself
 * whenever the host pauses.
 */
package com.renrovik.nativeui.views;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrovik.R;

public class Popup extends AppCompatDialogFragment {
	private int[] mAnchorScreenCoords = { 0, 0 };
	private View mAnchor;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setPosition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		setPosition();
	}

	/**
	 * Does nothing until the dialog, its window and the content view all exist. TOP|LEFT gravity
	 * makes x and y offsets from the top-left; for example, an anchor at (40, 200) that is 48 px
	 * tall puts the popup at (40, 248).
	 */
	void setPosition() {
		final Dialog dialog = getDialog();

		if(dialog != null) {
			final Window window = dialog.getWindow();

			if(window != null) {
				final View view = getView();

				if(view != null && window.getWindowManager().getDefaultDisplay() != null) {
					mAnchor.getLocationOnScreen(mAnchorScreenCoords);
					window.setGravity(Gravity.TOP | Gravity.LEFT);
					final WindowManager.LayoutParams layoutParams = window.getAttributes();
					layoutParams.x = mAnchorScreenCoords[0];
					layoutParams.y = mAnchorScreenCoords[1] + mAnchor.getHeight();
					window.setAttributes(layoutParams);
				}
			}
		}
	}

	public void show(FragmentManager manager, String tag, View anchor) {
		mAnchor = anchor;
		show(manager, tag);
	}
}
