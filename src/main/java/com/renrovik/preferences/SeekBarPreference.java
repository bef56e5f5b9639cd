/*
 * Seek bar that edits a float stored in the default shared preferences, mapping progress 0..steps
 * linearly onto minValue..maxValue. Only user drags are written; stored values are read back into
 * progress on attach and on each change callback. The class listens to its own bar and forwards
 * every event to a listener set by callers.
 */
package com.renrovik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarPreference extends AppCompatSeekBar implements SharedPreferences.OnSharedPreferenceChangeListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * maxValue minus minValue, kept so that both conversions scale by the span; the defaults give
	 * 1 - 0 = 1.
	 */
	protected float maxValueMinusMinValue;
	protected float defaultValue;
	protected float minValue;
	protected String key;

	SharedPreferences preferences;

	protected SeekBar.OnSeekBarChangeListener mUserSeekBarChangeListener;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	public float getValue() {
		return preferences.getFloat(key, defaultValue);
	}

	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.SeekBarPreference, 0, 0
		);

		try {
			key = a.getString(R.styleable.SeekBarPreference_key);
			defaultValue = a.getFloat(R.styleable.SeekBarPreference_defaultValue, 0);

			minValue = a.getFloat(R.styleable.SeekBarPreference_minValue, 0);
			maxValueMinusMinValue = a.getFloat(R.styleable.SeekBarPreference_maxValue, 1) - minValue;
			// steps becomes the bar's max, 1000 if absent, so each progress step is span / steps.
			setMax(a.getInteger(R.styleable.SeekBarPreference_steps, 1000));
		} finally {
			a.recycle();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		super.setOnSeekBarChangeListener(this);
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

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress to value: for example, minValue 10, maxValue 30, steps 100 and progress 25 give
		// 25 / 100 * 20 + 10 = 15. Programmatic changes, including those made by update, are not
		// written back.
		if(fromUser)
			preferences.edit().putFloat(key, ((float) progress / getMax() * maxValueMinusMinValue) + minValue).commit();

		if(mUserSeekBarChangeListener != null)
			mUserSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		update();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		if(mUserSeekBarChangeListener != null)
			mUserSeekBarChangeListener.onStartTrackingTouch(seekBar);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mUserSeekBarChangeListener != null)
			mUserSeekBarChangeListener.onStopTrackingTouch(seekBar);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mUserSeekBarChangeListener = listener;
	}

	void update() {
		// Value to progress, the inverse of the write: (15 - 10) / 20 * 100 = 25. The int cast
		// truncates toward zero, so values that fall between steps lose the fraction.
		setProgress((int) ((preferences.getFloat(key, defaultValue) - minValue) / maxValueMinusMinValue * getMax()));
	}
}
