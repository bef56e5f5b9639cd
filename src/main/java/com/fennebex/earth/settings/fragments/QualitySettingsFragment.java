/*
 * Shows the quality settings and shows or hides the detailed rows depending on the overall texture
 * resolution choice. The rows are updated on resume and whenever texres_all changes while the
 * fragment is resumed. On a configuration change the fragment detaches and reattaches itself after
 * the next layout, so its view is rebuilt.
 */
package com.fennebex.earth.settings.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fennebex.pro.earth.R;
import com.renrovik.preferences.PreferenceListeners;

public class QualitySettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	SharedPreferences preferences;
	
	/**
	 * Only value 5 of texres_all reveals the rows; any other value, including the default 2 when
	 * unset, hides them.
	 */
	public void updateRows()
	{
		int texRes = preferences.getInt("texres_all", 2);
		if (texRes==5)
			setRowsVisibility(View.VISIBLE);
		else
			setRowsVisibility(View.GONE);
	}
	
	void setRowsVisibility(int visibility)
	{
		// Needs the created view, so this must run after onCreateView; calling it from onResume
		// ensures that.
		TableLayout tableLayout = ((TableLayout)getView().findViewById(R.id.tableLayout1));
		int count = tableLayout.getChildCount();
		// Starts at index 1, so the first child is never changed; with 4 children only children 1
		// to 3 are touched, and children that are not TableRows are left as they are.
		for (int childNum=1; childNum<count; childNum++)
		{
			View view = tableLayout.getChildAt(childNum);
			if (view instanceof TableRow)
				view.setVisibility(visibility);
		}		
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		//re-attach the fragment once the new layout is done, so it is rebuilt
	     ViewTreeObserver vto = getView().getViewTreeObserver();
	     vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	     {
	         @Override
	         public void onGlobalLayout()
	         {
	             getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
	             getView().post(new Runnable()
	 	        {
	 	        	public void run()
	 	        	{
	 	        		// Skipped if the fragment was detached between posting and running.
	 	        		if (!isDetached())
	 	        		getFragmentManager().beginTransaction()
	 	        			.detach(QualitySettingsFragment.this)
	 	        			.attach(QualitySettingsFragment.this)
	 	        			.commit();
	 	        	}
	 	        });
	         }
	    });
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Set before the view is returned, because updateRows in onResume reads it.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.settings_quality, container, false);
		return view;
	}
	
	public void onPause ()
	{
		super.onPause();
		// Pairs with the registration in onResume, so no refresh runs while paused.
		PreferenceListeners.unregisterListenerForKey("texres_all", this);
	}
	
	public void onResume()
	{
		super.onResume();
		// Registered before updateRows, so a value changed while paused is applied now and later
		// changes trigger refreshes.
		PreferenceListeners.registerListenerForKey("texres_all", this);
		updateRows();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		updateRows();
	}
}
