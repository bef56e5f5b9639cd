/*
 * Builds the about screen. It inflates the info layout, makes two text blocks' links tappable, and
 * sets the app name label. It also wires buttons that open the licenses screen and outside pages.
 * Two of the social buttons try an app-specific URI first and open a web address if starting that
 * throws; the homepage button drops any failure silently.
 */
package com.fennebex.earth.settings.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennebex.earth.settings.OpenSourceLicensesActivity;
import com.fennebex.pro.earth.R;

public class InfoSettingsFragment extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.settings_info, container, false);
		
		((TextView)view.findViewById(R.id.textViewCopyright)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)view.findViewById(R.id.textViewEarthCredits)).setMovementMethod(LinkMovementMethod.getInstance());
		view.findViewById(R.id.textViewOpenSourceLicenses).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the licenses list as a separate activity within this app.
				startActivity(new Intent(getContext(), OpenSourceLicensesActivity.class));
			}
		});
		
		//set app name
		((TextView)view.findViewById(R.id.textViewAppName)).setText(getString(R.string.app_name) + " 2.4.1\n\u00a0\u00a0\u00a0\u00a0\u00a0Release by Alex");
		
		//outside apps
		view.findViewById(R.id.facebookbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// With no app registered for this URI, startActivity throws, and the catch falls
				// back to the web page.
				try
				{
					// NEW_TASK with CLEAR_TOP opens the page in its own task instead of on top of
					// the settings screens.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000001")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				catch (Exception e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
		});
		view.findViewById(R.id.plusbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Unlike the buttons beside it, this one goes straight to a web address with no
				// app-URI attempt.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+exampleapps")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		view.findViewById(R.id.twitterbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					// Same pattern as the first social button: app URI first, then the mobile web
					// page when nothing handles it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapps")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				catch (Exception e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/exampleapps")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));		
				}
			}
		});
		view.findViewById(R.id.homepagebutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// The address comes from a string resource, and any failure is swallowed, so a
					// tap with nothing to handle the URL does nothing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.visit_homepage_url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				catch (Exception e)
				{
				}
			}
		});	
		return view;
	}
}
