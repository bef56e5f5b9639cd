/*
 * Inflates the touch settings layout without attaching it, because the fragment manager adds it;
 * no listeners or state are set up in code.
 */
package com.fennebex.earth.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennebex.pro.earth.R;

public class TouchSettingsFragment extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		View view = inflater.inflate(R.layout.settings_touch, container, false);
		return view;
	}
}
