/*
 * Opens a given settings fragment on click. It adds the fragment on top of the settings container
 * with slide animations and a back-stack entry named after its class, so Back pops it with the
 * reverse slide. The constructor casts the activity, so the host must be a SettingsBaseActivity.
 */
package com.fennebex.earth.settings.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fennebex.earth.settings.SettingsBaseActivity;
import com.fennebex.pro.earth.R;

public class FragmentSwitchListener implements View.OnClickListener
{
	public Fragment targetFragment;
	public SettingsBaseActivity settingsActivity;

	public FragmentSwitchListener(Activity activity, Fragment openThisFragment)
	{
		targetFragment = openThisFragment;
		settingsActivity = (SettingsBaseActivity)activity;
	}
	
	@Override
	public void onClick(View v)
	{
		settingsActivity.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.dialog_slide_up, R.anim.dialog_slide_down, R.anim.dialog_slide_up, R.anim.dialog_slide_down)
			.add(R.id.settingsContainer, targetFragment).addToBackStack(targetFragment.getClass().getName()).commit();
	}
}
