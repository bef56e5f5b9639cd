/*
 * Spinner that stores its selected position as an int in the default shared preferences, under the
 * key from XML. A selection is committed when it differs from the stored value. While attached, it
 * is registered with PreferenceListeners for its key, and on attach and on each change callback it
 * reselects the stored position.
 */
package com.renrovik.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class SpinnerPreference extends AppCompatSpinner implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemSelectedListener {
	protected String key;
	protected int defaultValue;

	SharedPreferences preferences;

	public SpinnerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.SpinnerPreference, 0, 0
		);

		try {
			key = a.getString(R.styleable.SpinnerPreference_key);
			// Position used when nothing is stored under the key; it is 0 if the attribute is
			// absent.
			defaultValue = a.getInt(R.styleable.SpinnerPreference_defaultValue, 0);
		} finally {
			a.recycle();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		setOnItemSelectedListener(this);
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
		// The comparison stops the selection made by update from committing the same value again;
		// for example, stored 2 reselected as 2 writes nothing.
		if(position != preferences.getInt(key, defaultValue))
			preferences.edit().putInt(key, position).commit();
	}

	public void onNothingSelected(AdapterView<?> parent) { }

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		update();
	}

	void update() {
		setSelection(preferences.getInt(key, defaultValue));
	}
}
