/*
 * Shows three buttons, each opening a store listing for a related app through a market: URI. A
 * launch that fails, for example with no store app to handle the URI, is swallowed and the tap
 * does nothing. Like the main menu, the fragment rebuilds its view after a configuration change by
 * detaching and reattaching itself once the next layout has run.
 */
package com.fennebex.earth.settings.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fennebex.pro.earth.R;

public class MoreAppsSettingsFragment extends Fragment
{
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	     // Waits for the first layout under the new configuration before rebuilding.
	     ViewTreeObserver vto = getView().getViewTreeObserver();
	     vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
	     {
	         @Override
	         public void onGlobalLayout()
	         {
	             // One-shot: removed at once, so later layouts do not trigger another rebuild.
	             getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
	             getView().post(new Runnable()
	 	        {
	 	        	public void run()
	 	        	{
	 	        		// Skips the rebuild if the fragment was detached between posting and
	 	        		// running; an IllegalStateException from committing after state was saved
	 	        		// is ignored.
	 	        		if (!isDetached())
	 	        		{
	 	        			try
	 	        			{
		 	        			getFragmentManager().beginTransaction()
		             	        	.detach(MoreAppsSettingsFragment.this)
		             	            .attach(MoreAppsSettingsFragment.this)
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
		View view = inflater.inflate(R.layout.settings_main_2, container, false);
		
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try
				{
					// NEW_TASK starts the store in its own task rather than on the settings back
					// stack.
					intent.setData(Uri.parse("market://details?id=com.fennebex.space")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e){}
			}
		};
		view.findViewById(R.id.space).setOnClickListener(clickListener);
		
		// The variable is reused; each button keeps the listener instance it was given, so
		// reassigning it does not affect earlier buttons.
		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try
				{
					intent.setData(Uri.parse("market://details?id=com.fennebex.mars")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e){}
			}
		};
		view.findViewById(R.id.mars).setOnClickListener(clickListener);
		
		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try
				{
					intent.setData(Uri.parse("market://details?id=com.fennebex.venus")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e){}
			}
		};
		view.findViewById(R.id.venus).setOnClickListener(clickListener);	
		return view;
	}
}
