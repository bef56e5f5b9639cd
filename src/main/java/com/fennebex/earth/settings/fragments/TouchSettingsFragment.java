package com.fennebex.earth.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennebex.pro.earth.R;
import com.renrovik.preferences.ImageSpinnerPreference;

/**
 * Static screen. The spinner lookup has no effect on what is returned.
 */
public class TouchSettingsFragment extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		View view = inflater.inflate(R.layout.settings_touch, container, false);
    	ImageSpinnerPreference moveZoomOptions = (ImageSpinnerPreference)view.findViewById(R.id.spinnerMoveZoomOptions);
		return view;
	}
}
