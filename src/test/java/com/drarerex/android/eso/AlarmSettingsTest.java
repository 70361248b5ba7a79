/*
 * Runs the alarm screen end to end. It starts a station and binds the service, opens alarm
 * settings from the options menu, picks a date and then a time, and switches the alarm on. It then
 * checks the scheduled RTC_WAKEUP alarm's time, receiver and PLAY_RADIO action, fires the alarm
 * and waits for the service to reach STATE_PLAYING. Finally it switches the alarm off and checks
 * that it is cancelled and stored as false. The date is picked before the time, and the alarm
 * fires only once the feed URL preference exists.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.receiver.ESOBroadcastReceiver;
import com.drarerex.android.eso.service.ESOService;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlarmSettingsTest {

	@Test
	public void pickedDateAndTimeAreScheduledWhenOnAndCancelledWhenOff() throws Exception {
		// The station is kept so it can be stopped at the end; the service is kept so its player
		// state can be read.
		StationServer station = Host.startStation();
		ESOService service = Host.bindService();
		Context app = RuntimeEnvironment.getApplication();
		Preferences.writeValue(app, "ESOConfig", "accept_cookie", true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.openOptionsMenu();
		activity.findViewById(R.id.button_alarm_settings).performClick();

		activity.findViewById(R.id.button_set_alarm_date).performClick();
		// The test waits until the latest dialog is a DatePickerDialog before casting it, since
		// the dialog may appear after the click returns.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so Calendar.MARCH is 2; the later check against Calendar.MONTH uses
		// the same count.
		datePicker.updateDate(2030, Calendar.MARCH, 14);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The time picked keeps the date picked before.
		activity.findViewById(R.id.button_set_alarm_time).performClick();
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The hour is in 24-hour form, so it is checked below as HOUR_OF_DAY 7 and MINUTE 30.
		timePicker.updateTime(7, 30);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The first press of the state button switches the alarm on; the second press near the end
		// switches it off.
		activity.findViewById(R.id.button_set_alarm_state).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		// The trigger time is read back through a Calendar in the default time zone, so the date
		// and time checks are in local time.
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(2030, at.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
		assertEquals(14, at.get(Calendar.DAY_OF_MONTH));
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The saved intent is the one wrapped in the PendingIntent, so its receiver class and
		// action are checked without firing it.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ESOBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("com.drarerex.android.eso.intent.action.PLAY_RADIO", fired.getAction());
		// Fired, the alarm starts the configured stream.
		Host.waitFor(() -> Preferences.readValue(app, "ESOConfig", "fragments_feed_url") != null);
		alarm.operation.send();
		Host.waitFor(() -> service.getPlayerState() == ESOService.STATE_PLAYING);

		activity.findViewById(R.id.button_set_alarm_state).performClick();
		// Once the alarm is off nothing is scheduled, so this returns null.
		assertNull(alarms.getNextScheduledAlarm());
		// false is boxed to Boolean, so this passes only if readValue returns a Boolean and not
		// the string "false".
		assertEquals(false, Preferences.readValue(app, "Alarm", "alarm_state"));
		// onDestroy is called on the service directly rather than by unbinding.
		service.onDestroy();
		station.stop();
	}
}
