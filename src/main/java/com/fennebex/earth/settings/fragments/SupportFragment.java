/*
 * Inflates the settings support page from its layout and hands the view back without attaching it,
 * because the fragment manager adds it to the container itself.
 */
package com.fennebex.earth.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennebex.pro.earth.R;

/**
 * Support page. Its button calls SettingsBaseActivity.onXLButtonClick through android:onClick.
 */
public class SupportFragment extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.settings_support, container, false);
	}
}
