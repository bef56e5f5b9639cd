/*
 * Checkbox that mirrors a boolean in the app's default shared preferences, under the key given in
 * XML. User toggles are committed right away. While attached, the view is registered with
 * PreferenceListeners for its key and rereads the stored value whenever onSharedPreferenceChanged
 * is called.
 */
package com.renrovik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckBoxPreference extends AppCompatCheckBox implements SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
	protected String key;
	protected boolean defaultValue;

	SharedPreferences preferences;

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.CheckBoxPreference, 0, 0
		);

		try {
			key = a.getString(R.styleable.CheckBoxPreference_key);
			// Used when the key has no stored value; it is false if the attribute is absent.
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

		// The update on attach catches changes made while the view was detached and unregistered.
		PreferenceListeners.registerListenerForKey(key, this);

		update();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

	void update() {
		// setChecked calls onCheckedChanged only when the state differs, and that commits the
		// value just read, so the stored value is unchanged.
		setChecked(preferences.getBoolean(key, defaultValue));
	}
}
