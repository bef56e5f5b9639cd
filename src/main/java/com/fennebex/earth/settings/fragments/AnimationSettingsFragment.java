/*
 * Picks which animation settings layout to show: the full one for a regular host, or a reduced
 * daydream one. The view mode comes from CameraSettingsFragment.getViewMode, so both screens read
 * the same key and default.
 */
package com.fennebex.earth.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennebex.earth.settings.SettingsBaseActivity;
import com.fennebex.pro.earth.R;

public class AnimationSettingsFragment extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		View view;
		// View mode 7 gets the daydream layout even in a regular host, and the cast requires the
		// host to be a SettingsBaseActivity.
		if (!((SettingsBaseActivity)getActivity()).isDaydream && CameraSettingsFragment.getViewMode(preferences)!=7)
			view = inflater.inflate(R.layout.settings_animation, container, false);
		else
			view = inflater.inflate(R.layout.settings_animation_daydream, container, false);
		return view;
	}
}
