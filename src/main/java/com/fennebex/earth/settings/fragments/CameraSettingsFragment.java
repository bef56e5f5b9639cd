/*
 * Shows the camera settings screen and keeps its rows in step with the stored view mode and date
 * mode. onCreateView looks up the controls, wires the reset, date and initial-view actions, then
 * calls updateViews. updateViews works out each row's visibility and the date button's label from
 * the default SharedPreferences. The same refresh runs on resume, whenever a watched key changes
 * while resumed, and after the date and time dialogs store a fixed date. Reset and view changes
 * are sent on as Signals messages rather than applied here.
 */
package com.fennebex.earth.settings.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fennebex.pro.earth.R;
import com.renrovik.application.Signals;
import com.renrovik.preferences.ImageSpinnerPreference;
import com.renrovik.preferences.PreferenceListeners;

import java.util.Calendar;

public class CameraSettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Looked up in onCreateView; updateViews toggles their visibility, so it must not run before
	 * that lookup.
	 */
	protected ImageSpinnerPreference cameraTargetSpinner, initialViewSpinner, dateModeSpinner, dateModeSpinner2;
	protected View seekBarContainer, dateRow, resetButtonView;
	protected Button dateButton;
	/**
	 * Default SharedPreferences from the application context, set in onCreateView and read by
	 * updateViews and the date dialog.
	 */
	SharedPreferences preferences;
	
	/**
	 * Reads the stored view mode, 2 when unset; AnimationSettingsFragment calls this too, so both
	 * use the same key and default.
	 */
	public static int getViewMode(SharedPreferences preferences)
	{
		return preferences.getInt("view", 2);
	}
	
	/**
	 * Recomputes visibility in two passes: the view mode sets the date row, the choice between the
	 * two date-mode spinners, and the reset button; then the date mode sets the date button, seek
	 * bar and camera-target spinner. The button label is refreshed every time, even when hidden.
	 */
	public void updateViews()
	{
		int viewMode = getViewMode(preferences);
		
		// Mode 5 hides all date controls; modes 6 and 7 swap to the second date spinner and hide
		// reset; any other value, including the default 2, uses the first spinner with reset.
		switch (viewMode)
		{
		case 5: 
			dateRow.setVisibility(View.GONE);
			dateModeSpinner.setVisibility(View.GONE);
			dateModeSpinner2.setVisibility(View.GONE);
			resetButtonView.setVisibility(View.GONE);
			break;
		case 6: case 7:
			dateRow.setVisibility(View.VISIBLE);
			dateModeSpinner.setVisibility(View.GONE);
			dateModeSpinner2.setVisibility(View.VISIBLE);
			resetButtonView.setVisibility(View.GONE);
			break;
		default: 
			dateRow.setVisibility(View.VISIBLE);
			dateModeSpinner.setVisibility(View.VISIBLE);
			dateModeSpinner2.setVisibility(View.GONE);
			resetButtonView.setVisibility(View.VISIBLE);
			break;
		}
		
		//check date mode
		int dateMode = preferences.getInt("dateMode", 0);
		// Modes above 4 ignore the stored date mode, so for example view 6 with dateMode 2 still
		// takes the case-0 branch and the date button stays hidden.
		if (viewMode>4)
			dateMode = 0;
		Calendar calendar = Calendar.getInstance();
		switch (dateMode)
		{
		case 0:
			dateButton.setVisibility(View.GONE);
			// Copies the first spinner's visibility, so the seek bar shows in modes up to 4 and is
			// gone in 5, 6 and 7.
			seekBarContainer.setVisibility(dateModeSpinner.getVisibility());
			cameraTargetSpinner.setVisibility(View.GONE);
			break;
		case 1:
			dateButton.setVisibility(View.GONE);
			seekBarContainer.setVisibility(View.GONE);
			// Only modes up to 4 reach this branch, since larger modes were forced to date mode 0
			// above.
			cameraTargetSpinner.setVisibility(viewMode>4 ? View.GONE : View.VISIBLE);
			break;
		case 2: //fixed date chosen with the date button
			// Rebuilds the stored date, and each missing field falls back to the current value.
			// Month is zero-based, as both Calendar and DatePicker use it, and seconds keep the
			// current value.
			int year = preferences.getInt("year", calendar.get(Calendar.YEAR));
			int month = preferences.getInt("month", calendar.get(Calendar.MONTH));
			int day = preferences.getInt("day", calendar.get(Calendar.DATE));
			int hour = preferences.getInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
			int minute = preferences.getInt("minute", calendar.get(Calendar.MINUTE));
			calendar.set(year, month, day, hour, minute);
			dateButton.setVisibility(View.VISIBLE);
			seekBarContainer.setVisibility(View.GONE);
			cameraTargetSpinner.setVisibility(View.GONE);
			break;
		}
		
		// For date modes other than 2 the calendar is still now, so the label shows the current
		// time; a date mode with no case changes no visibility at all.
		dateButton.setText(
				DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), 
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)
				);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.settings_camera, container, false);
		// Must be set before updateViews at the end of this method reads it.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		cameraTargetSpinner = (ImageSpinnerPreference)view.findViewById(R.id.spinnerCameraTarget);
		initialViewSpinner = (ImageSpinnerPreference)view.findViewById(R.id.spinnerInitialView);
		dateModeSpinner = (ImageSpinnerPreference)view.findViewById(R.id.spinnerDateMode);
		dateModeSpinner2 = (ImageSpinnerPreference)view.findViewById(R.id.spinnerDateMode2);
		seekBarContainer = view.findViewById(R.id.seekBarContainer);
		dateButton = (Button)view.findViewById(R.id.dateButton);
		dateRow = view.findViewById(R.id.date);
		resetButtonView = view.findViewById(R.id.reset);
		// Reset asks for confirmation first: only OK sends the resetView signal with an empty
		// payload, and cancel just closes the dialog.
		resetButtonView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//ask before resetting the view
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.reset)
				.setMessage(R.string.reset_details)
			  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			  {
				  public void onClick(DialogInterface dialog, int which)
				  {
					  Signals.Send("resetView", "");
				  }
			  }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			  {
					  public void onClick(DialogInterface dialog, int which){ }
			  }).create().show();
				
			}
		});
		dateButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Both pickers start from the current date and time, not from the stored one.
				final Calendar calendar = Calendar.getInstance();
				//choose date
				DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener()
						{
							public void onDateSet(DatePicker view, final int year, final int month, final int day)
							{
								//choose time
								TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
									new TimePickerDialog.OnTimeSetListener()
									{
										@SuppressLint("ApplySharedPref")
										public void onTimeSet(TimePicker view, int hours, int minutes)
										{
											// Written only after both dialogs finish, so
											// cancelling the time picker keeps the old date.
											// commit writes to disk before returning, hence the
											// lint suppression.
											preferences.edit()
												.putInt("year", year)
												.putInt("month", month)
												.putInt("day", day)
												.putInt("hour", hours)
												.putInt("minute", minutes)
												.commit();
											updateViews();
										}
									}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
								timePicker.show();
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				datePicker.show();
			}
		});
		
		// Each selection sends a setView signal with an empty payload; the chosen position is not
		// passed along.
		initialViewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Signals.Send("setView", "");
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
		
		// Sets the first visibility before the view is shown; onResume runs it again.
		updateViews();
		return view;
	}
	
	public void onPause ()
	{
		super.onPause();
		// Pairs with the registrations in onResume, so no refresh runs while paused; setView is
		// sent every time the screen pauses.
		PreferenceListeners.unregisterListener(this);
		Signals.Send("setView", "");
	}
	
	public void onResume()
	{
		super.onResume();
		// Watches the view key and both date-mode keys; the updateViews call after them picks up
		// any change made while paused.
		PreferenceListeners.registerListenerForKey("view", this);
		PreferenceListeners.registerListenerForKey("dateMode", this);
		PreferenceListeners.registerListenerForKey("dateMode2", this);
		updateViews();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// The key is ignored, and any watched change triggers a full refresh.
		updateViews();
	}
}
