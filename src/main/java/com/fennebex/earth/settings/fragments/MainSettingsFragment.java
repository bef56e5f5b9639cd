/*
 * Shows the top-level settings menu, whose buttons each open one subsection fragment through
 * FragmentSwitchListener. The buttons depend on the host: a regular host also gets camera, touch
 * and a link to the system daydream settings, while a daydream host gets only the shared set. On a
 * configuration change the fragment waits for the next layout pass, then detaches and reattaches
 * itself so onCreateView builds the menu again.
 */
package com.fennebex.earth.settings.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.fennebex.earth.settings.SettingsBaseActivity;
import com.fennebex.pro.earth.R;

public class MainSettingsFragment extends Fragment
{
	/**
	 * Each button gets a fragment instance made when this view is built, so rebuilding the view
	 * gives fresh subsection fragments.
	 */
	void setOpenFragmentOnClick(View button, Fragment fragment)
	{
		button.setOnClickListener(new FragmentSwitchListener(getActivity(), fragment));
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	     // Assumes the fragment's view exists when the configuration changes, since getView is
	     // used without a null check.
	     ViewTreeObserver vto = getView().getViewTreeObserver();
	     vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	     {
	         @Override
	         public void onGlobalLayout()
	         {
	             // Removed on the first call, so the rebuild runs once per configuration change
	             // instead of on every later layout.
	             getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
	             // Posting defers the transaction until the current layout pass has finished.
	             getView().post(new Runnable()
	 	        {
	 	        	public void run()
	 	        	{
	 	        		if (!isDetached())
	 	        		{
	 	        			try
	 	        			{
		 	        			// Detach then attach destroys and recreates this fragment's view.
		 	        			// commit throws IllegalStateException once the activity has saved
		 	        			// its state; that case is ignored and the old view stays.
		 	        			getFragmentManager().beginTransaction()
		             	        	.detach(MainSettingsFragment.this)
		             	            .attach(MainSettingsFragment.this)
		             	            .commit();
	 	        			}
	 	        			catch(IllegalStateException e){}
	 	        		}
	 	        	}
	 	        });
	         }
	    });
	}

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{
		View view;
		
		if (!((SettingsBaseActivity)getActivity()).isDaydream)
		{
			view = inflater.inflate(R.layout.settings_main_1, container, false);
			setOpenFragmentOnClick(view.findViewById(R.id.camera), new CameraSettingsFragment());
			setOpenFragmentOnClick(view.findViewById(R.id.touch), new TouchSettingsFragment());
			
			View.OnClickListener clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Opens the system screen for picking a daydream; where no activity
						// handles it the call throws, and the user sees a toast instead.
						Intent intent = new Intent(Settings.ACTION_DREAM_SETTINGS);
						startActivity(intent);
					}
					catch (Exception e)
					{
						Toast.makeText(getActivity(), getString(R.string.no_daydream), Toast.LENGTH_LONG).show();
					}
				}
			};
			view.findViewById(R.id.daydream).setOnClickListener(clickListener);
		}
		else
		{
			view = inflater.inflate(R.layout.settings_main_1_daydream, container, false);
		}
		// These five subsections exist in both layouts, so both must contain these ids.
		setOpenFragmentOnClick(view.findViewById(R.id.brightness), new BrightnessSettingsFragment());
		setOpenFragmentOnClick(view.findViewById(R.id.quality), new QualitySettingsFragment());
		setOpenFragmentOnClick(view.findViewById(R.id.effects), new GraphicsSettingsFragment());
		setOpenFragmentOnClick(view.findViewById(R.id.animation), new AnimationSettingsFragment());
		setOpenFragmentOnClick(view.findViewById(R.id.parallax), new ParallaxSettingsFragment());
		
		return view;
	}
}
