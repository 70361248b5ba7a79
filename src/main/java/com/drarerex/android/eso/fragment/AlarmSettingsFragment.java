/*
 * Lets the user pick a date, a time and an on/off state for one wake-up alarm, and stores them in
 * the Alarm preferences as alarm_time (milliseconds from Calendar) and alarm_state. It then
 * schedules or cancels a broadcast to ESOBroadcastReceiver with the PLAY_RADIO action. Button
 * clicks open picker dialogs whose callbacks return here; each callback merges the picked fields
 * into the stored time, writes it, reschedules through updateAlarm and then redraws through
 * updateWithPreferences. The preferences are the single source of truth: the views are refreshed
 * from them on creation and on each resume, and updateAlarm rereads them rather than taking
 * arguments.
 */
package com.drarerex.android.eso.fragment;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.drarerex.android.eso.R;
import com.drarerex.android.eso.config.IntentConfig;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.receiver.ESOBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	private TextView mTextAlarmTime;
	private Button mButtonSetAlarmDate;
	private Button mButtonSetAlarmTime;
	private ToggleButton mButtonSetAlarmState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alarm_settings, null);
		mTextAlarmTime = (TextView) view.findViewById(R.id.text_alarm_time);
		mButtonSetAlarmDate = (Button) view.findViewById(R.id.button_set_alarm_date);
		mButtonSetAlarmTime = (Button) view.findViewById(R.id.button_set_alarm_time);
		mButtonSetAlarmState = (ToggleButton) view.findViewById(R.id.button_set_alarm_state);

		mButtonSetAlarmDate.setOnClickListener(this);
		mButtonSetAlarmTime.setOnClickListener(this);
		mButtonSetAlarmState.setOnCheckedChangeListener(this);

		updateWithPreferences();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes each time the fragment returns to the foreground so the views match the stored
		// values.
		updateWithPreferences();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_set_alarm_date:
			showDatePickerDialog();
			break;
		case R.id.button_set_alarm_time:
			showTimePickerDialog();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.button_set_alarm_state:
			setAlarmState(isChecked);
			break;
		}
	}

	/**
	 * Replaces only the year, month and day of the stored alarm and keeps its hour and minute; for
	 * example, a stored 07:30 alarm moved to another day still fires at 07:30. monthOfYear is
	 * zero-based like Calendar.MONTH, so it passes through unchanged. If the stored time cannot be
	 * parsed, the current time supplies the hour and minute.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Context context = getActivity();

		long alarmTime = System.currentTimeMillis();
		try {
			alarmTime = Long.parseLong(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_time")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmTime);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		Preferences.writeValue(context, "Alarm", "alarm_time", c.getTimeInMillis());
		updateAlarm();
		updateWithPreferences();
	}

	/**
	 * Mirror of onDateSet: keeps the stored date and replaces the hour and minute. Seconds and
	 * milliseconds are left as they were, so a value seeded from the current time keeps its
	 * seconds.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Context context = getActivity();

		long alarmTime = System.currentTimeMillis();
		try {
			alarmTime = Long.parseLong(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_time")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmTime);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);

		Preferences.writeValue(context, "Alarm", "alarm_time", c.getTimeInMillis());
		updateAlarm();
		updateWithPreferences();
	}

	public void updateWithPreferences() {
		Context context = getActivity();
		if (context != null) {
			long alarmTime = System.currentTimeMillis();
			// If the stored value comes back as null, String.valueOf turns it into the text null.
			// parseBoolean reads that as false and parseLong rejects it, so an alarm that was
			// never set shows as off at the current time.
			boolean alarmState = Boolean.parseBoolean(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_state")));
			try {
				alarmTime = Long.parseLong(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_time")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// A time that cannot be read also makes the toggle display as off, without writing
				// that state back.
				alarmState = false;
			}

			if (mTextAlarmTime != null) {
				Date date = new Date();
				date.setTime(alarmTime);
				// The pattern gives an unpadded day, the full month name, the year and 24-hour
				// time in the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("d MMMM y HH:mm");
				mTextAlarmTime.setText(sdf.format(date));
			}

			if (mButtonSetAlarmState != null) {
				setToggleButtonCheckedTriggerNoEvent(mButtonSetAlarmState, alarmState, this);
			}
		}
	}

	/**
	 * Called from the toggle. The state must be written first because updateAlarm reads it back
	 * from the preferences.
	 */
	public void setAlarmState(boolean isTurnedOn) {
		Context context = getActivity();
		if (context != null) {
			Preferences.writeValue(context, "Alarm", "alarm_state", isTurnedOn);
			updateAlarm();
		}
	}

	public void showDatePickerDialog() {
		// Any dialog already shown under the shared dialog tag is removed.
		// executePendingTransactions runs that removal at once, so it cannot take effect after the
		// new dialog is added under the same tag.
		Fragment f = getFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(f);
			ft.commit();
			getFragmentManager().executePendingTransactions();
		}

		Context context = getActivity();

		long alarmTime = System.currentTimeMillis();
		if (context != null) {
			try {
				alarmTime = Long.parseLong(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_time")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The picker opens on the stored alarm date, or on today when no stored date can be read.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmTime);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialogFragment d = DatePickerDialogFragment.newInstance(year, month, day, this);
		d.show(getFragmentManager(), "dialog");
	}

	public void showTimePickerDialog() {
		Fragment f = getFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(f);
			ft.commit();
			getFragmentManager().executePendingTransactions();
		}

		Context context = getActivity();

		long alarmTime = System.currentTimeMillis();
		if (context != null) {
			try {
				alarmTime = Long.parseLong(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_time")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarmTime);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialogFragment d = TimePickerDialogFragment.newInstance(hour, minute, this);
		d.show(getFragmentManager(), "dialog");
	}

	/**
	 * Schedules or cancels the alarm from the stored state and time. The intent always names the
	 * same receiver, action and request code, so set replaces any earlier alarm for it and cancel
	 * removes it. RTC_WAKEUP uses wall-clock time and wakes the device; a time already in the past
	 * makes the alarm fire straight away.
	 */
	private void updateAlarm() {
		Context context = getActivity();
		if (context != null) {
			boolean alarmState = Boolean.parseBoolean(String.valueOf(Preferences.readValue(context, "Alarm", "alarm_state")));

			long alarmTime = System.currentTimeMillis();
			try {
				alarmTime = Long.parseLong(Preferences.readValue(context, "Alarm", "alarm_time").toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(context, ESOBroadcastReceiver.class);
			intent.setAction("com.drarerex.android.eso.intent.action.PLAY_RADIO");
			PendingIntent operation = PendingIntent.getBroadcast(context, IntentConfig.REQUEST_SET_ALARM, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmState) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, operation);
			} else {
				alarmManager.cancel(operation);
			}
		}
	}

	/**
	 * Detaches the listener around setChecked so that restoring the toggle from preferences does
	 * not call onCheckedChanged. Otherwise the state would be written again and the alarm
	 * rescheduled.
	 */
	private void setToggleButtonCheckedTriggerNoEvent(ToggleButton toggleButton, boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
		toggleButton.setOnCheckedChangeListener(null);
		toggleButton.setChecked(isChecked);
		toggleButton.setOnCheckedChangeListener(listener);
	}
}
