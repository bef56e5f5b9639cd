/*
 * Returns a blank View built in code from the fragment's context: no layout, controls or state.
 */
package com.fennebex.earth.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptySettingsFragment extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	View view = new View(getContext());
		return view;
	}
}
