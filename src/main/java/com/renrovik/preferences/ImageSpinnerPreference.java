/*
 * Image spinner that stores the selected position as an int in the default shared preferences,
 * under the key from XML. It installs itself as the spinner's real selection listener and keeps
 * any listener set by callers aside, calling that listener first. A listener of type
 * ImageSpinner.OnItemSelectedListener can veto a choice, and a vetoed or disabled item snaps back
 * to the stored position. Nothing is written or forwarded until the view has been touched, so
 * selections made during layout or by update stay silent.
 */
package com.renrovik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.renrovik.nativeui.views.ImageSpinner;
import com.renrovik.nativeui.views.ImageSpinnerAdapterItem;

public class ImageSpinnerPreference extends ImageSpinner implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemSelectedListener {
	protected String key;
	protected int defaultValue;

	SharedPreferences preferences;
	/**
	 * True from construction until the first touch event, and never set back to true afterwards.
	 */
	protected Boolean mDontFireListeners = true;
	AdapterView.OnItemSelectedListener externalOnItemSelectedListener;

	public ImageSpinnerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ImageSpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.ImageSpinnerPreference, 0, 0
		);

		try {
			key = a.getString(R.styleable.ImageSpinnerPreference_key);
			defaultValue = a.getInt(R.styleable.ImageSpinnerPreference_defaultValue, 0);
		} finally {
			a.recycle();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		mDontFireListeners = true;
		// super is needed here because this class's own setOnItemSelectedListener only stores the
		// caller's listener.
		super.setOnItemSelectedListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		PreferenceListeners.registerListenerForKey(key, this);

		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		PreferenceListeners.unregisterListenerForKey(key, this);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(mDontFireListeners)
			return;

		boolean allowSelection = true;

		if(externalOnItemSelectedListener != null) {
			Log.d("XMOD++", "externalOnItemSelectedListener != null");
			if(externalOnItemSelectedListener instanceof ImageSpinner.OnItemSelectedListener) {
				Log.d("XMOD++", "onItemSelected2");
				allowSelection = ((ImageSpinner.OnItemSelectedListener) externalOnItemSelectedListener).onItemSelected2(parent, view, position, id);
			} else {
				externalOnItemSelectedListener.onItemSelected(parent, view, position, id);
			}
		}

		// The position is written only when it differs from the stored one. On a veto or a
		// disabled item the selection is reset instead; for example, with 1 stored, picking
		// disabled item 3 returns the spinner to 1.
		if(allowSelection && ((ImageSpinnerAdapterItem) getItemAtPosition(position)).enabled) {
			if(position != preferences.getInt(key, defaultValue))
				preferences.edit().putInt(key, position).commit();
		} else {
			// Restore the selection that matches the stored preference
			setSelection(preferences.getInt(key, defaultValue));
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		if(externalOnItemSelectedListener != null)
			externalOnItemSelectedListener.onNothingSelected(parent);
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDontFireListeners = false;
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		externalOnItemSelectedListener = listener;
	}


	/**
	 * Overload for callers holding the veto-capable type. Both overloads fill the same field, and
	 * onItemSelected picks its path by the listener's runtime type.
	 */
	public void setOnItemSelectedListener(ImageSpinner.OnItemSelectedListener listener) {
		externalOnItemSelectedListener = listener;
	}

	public void update() {
		// The false argument sets the position without animation.
		setSelection(preferences.getInt(key, defaultValue), false);
	}
}
