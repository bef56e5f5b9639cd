package com.renrovik.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrovik.application.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passes each change of the app's default SharedPreferences to the listeners registered for the
 * changed key only. SharedPreferences holds its listeners weakly, so the one listener registered
 * on it is kept here, and the listeners registered per key stay until they are unregistered.
 */
public class PreferenceListeners {
	static final HashMap<String, List<SharedPreferences.OnSharedPreferenceChangeListener>> listeners = new HashMap<>();

	static final SharedPreferences.OnSharedPreferenceChangeListener dispatcher = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			List<SharedPreferences.OnSharedPreferenceChangeListener> registered = listeners.get(key);
			// A copy, since a listener may register or unregister while it is called.
			if(registered != null)
				for(SharedPreferences.OnSharedPreferenceChangeListener listener : new ArrayList<>(registered))
					listener.onSharedPreferenceChanged(sharedPreferences, key);
		}
	};

	public static void registerListenerForKey(String key, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// The application context is the one the app kept when it started.
		PreferenceManager.getDefaultSharedPreferences(Application.context).registerOnSharedPreferenceChangeListener(dispatcher);
		List<SharedPreferences.OnSharedPreferenceChangeListener> registered = listeners.get(key);
		if(registered == null)
			listeners.put(key, registered = new ArrayList<>());
		if(!registered.contains(listener))
			registered.add(listener);
	}

	public static void unregisterListenerForKey(String key, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		List<SharedPreferences.OnSharedPreferenceChangeListener> registered = listeners.get(key);
		if(registered != null)
			registered.remove(listener);
	}

	public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		for(List<SharedPreferences.OnSharedPreferenceChangeListener> registered : listeners.values())
			registered.remove(listener);
	}
}
