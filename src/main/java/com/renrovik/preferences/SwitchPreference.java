/*
 * Switch that mirrors a boolean in the default shared preferences, under the key from XML, and
 * reads the same attribute set as CheckBoxPreference. Toggles are committed except in the layout
 * editor. While attached, it is registered with PreferenceListeners for its key and rereads the
 * stored value on attach and on each change callback.
 */
package com.renrovik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchPreference extends SwitchCompat implements SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
	protected String key;
	protected boolean defaultValue;

	SharedPreferences preferences;

	public SwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.CheckBoxPreference, 0, 0
		);

		try {
			key = a.getString(R.styleable.CheckBoxPreference_key);
			defaultValue = a.getBoolean(R.styleable.CheckBoxPreference_defaultValue, false);
		} finally {
			a.recycle();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		setOnCheckedChangeListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		PreferenceListeners.registerListenerForKey(key, this);

		update();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// In edit mode toggles are not stored, so the layout preview never writes preferences.
		if(!isInEditMode())
			preferences.edit().putBoolean(key, isChecked).commit();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		PreferenceListeners.unregisterListenerForKey(key, this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		update();
	}

	public void setDefaultValue(boolean defVal) {
		// Takes effect at the next update, either on attach or on a change callback; the current
		// check state is not refreshed here.
		defaultValue = defVal;
	}

	void update() {
		setChecked(preferences.getBoolean(key, defaultValue));
	}
}
