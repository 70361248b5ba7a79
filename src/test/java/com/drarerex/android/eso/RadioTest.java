/*
 * Drives radio playback through ESOService against a local station server. Each test starts the
 * station, binds the service, turns on cookie acceptance, records the codes of the service's
 * outgoing messages and waits until the config is retrieved. Tests then trigger play and pause
 * through the radio toggle, the PLAY_RADIO broadcast, direct requests, or shadowed call-state and
 * audio-focus changes. They check the player state, the notification with id 1, the order of the
 * recorded codes and which stream URLs reached the station. tearDown destroys the service before
 * stopping the station.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import station.StationServer;

/** The live stream through ESOService and the stand-in player, also as the alarm starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RadioTest {

	/**
	 * Both URLs contain "/stream/", so streamRequests counts each fetch of them.
	 */
	private static final String LIVE = "http://stream.radio.example/stream/live.aac";
	private static final String FRAGMENT = "http://stream.radio.example/stream/fragment-1.aac";

	private StationServer mStation;
	private ESOService mService;
	private ESOApplication mApp;
	/**
	 * Codes recorded by Host.recordMessages; tests clear it before a step so assertions see only
	 * that step's messages.
	 */
	private List<Integer> mReceived;

	@Before
	public void setUp() throws Exception {
		mStation = Host.startStation();
		mService = Host.bindService();
		mApp = (ESOApplication) RuntimeEnvironment.getApplication();
		Preferences.writeValue(mApp, "ESOConfig", "accept_cookie", true);
		mReceived = Host.recordMessages(mApp);
		// Tests start only after the config is in, since the PLAY_RADIO broadcast plays the
		// configured stream, which is LIVE per the last assertion of the broadcast test.
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_RETRIEVE_CONFIG_FINISHED));
	}

	@After
	public void tearDown() {
		// Stops the player and detaches it, so a stream still ending calls no later test's service.
		mService.onDestroy();
		mStation.stop();
	}

	@Test
	public void toggleOnRadioScreenPlaysAndPausesLiveStream() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The state reply comes before the toggle is read and the list is cleared, so the list
		// holds only what the first click causes.
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_RETURN_PLAYER_STATE));
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.button_radio_player);
		mReceived.clear();

		toggle.performClick();
		// Both conditions are awaited, because the message and the notification text arrive
		// separately.
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_ON_STREAM_METADATA_RETRIEVED)
				&& "ESO Radio - De ochtendshow".equals(text(notification())));
		assertTrue(toggle.isChecked());
		// The state reply, then started and the stream title.
		assertEquals(Arrays.asList(ESOService.OUT_MSG_RETURN_PLAYER_STATE, ESOService.OUT_MSG_ON_STREAM_PREPARED,
				ESOService.OUT_MSG_ON_STREAM_METADATA_RETRIEVED), mReceived);
		// Exactly one fetch, of LIVE, so the click reached the station once.
		assertEquals(Collections.singletonList(LIVE), streamRequests());

		toggle.performClick();
		Host.waitFor(() -> notification() == null && mReceived.contains(ESOService.OUT_MSG_ON_STREAM_PAUSED));
		assertFalse(toggle.isChecked());
		assertEquals(ESOService.STATE_PAUSED, mService.getPlayerState());
	}

	@Test
	public void playRadioBroadcastStartsConfiguredStreamUnlessPlaying() throws Exception {
		Intent playRadio = new Intent("com.drarerex.android.eso.intent.action.PLAY_RADIO");
		request(ESOService.IN_MSG_REQUEST_PLAY_STREAM, FRAGMENT);
		Host.waitFor(() -> isPlaying());
		mReceived.clear();
		mApp.sendBroadcast(playRadio);
		// A broadcast while FRAGMENT plays only brings a state reply. The final stream list,
		// FRAGMENT then LIVE, shows that this broadcast fetched nothing.
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_RETURN_PLAYER_STATE));
		assertEquals(ESOService.STATE_PLAYING, mService.getPlayerState());

		mService.pauseStream();
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_ON_STREAM_PAUSED));
		// As in a process that the alarm starts: the broadcast comes before the service is connected.
		ServiceConnection connection = shadowOf(mApp).getBoundServiceConnections().get(0);
		ComponentName name = new ComponentName(mApp, ESOService.class);
		connection.onServiceDisconnected(name);
		mApp.sendBroadcast(playRadio);
		Host.waitFor(() -> true);
		// Reconnecting with the service's own binder lets the earlier broadcast take effect, and
		// LIVE is fetched only now.
		connection.onServiceConnected(name, mService.onBind(new Intent()));
		Host.waitFor(() -> isPlaying());
		assertEquals(Arrays.asList(FRAGMENT, LIVE), streamRequests());
	}

	@Test
	public void serviceKeepsOrSwitchesStream() throws Exception {
		request(ESOService.IN_MSG_REQUEST_PLAY_STREAM, LIVE);
		Host.waitFor(() -> isPlaying());

		// The same stream is not restarted, and a pause for another stream is ignored.
		request(ESOService.IN_MSG_REQUEST_PLAY_STREAM, LIVE);
		// FRAGMENT is not the playing stream, so the player stays PLAYING.
		request(ESOService.IN_MSG_PAUSE_STREAM, FRAGMENT);
		assertEquals(ESOService.STATE_PLAYING, mService.getPlayerState());

		// Another stream stops the playing one, then starts.
		request(ESOService.IN_MSG_REQUEST_PLAY_STREAM, FRAGMENT);
		Host.waitFor(() -> isPlaying());
		assertEquals(Arrays.asList(LIVE, FRAGMENT), streamRequests());
		// Switching streams reports no pause.
		assertFalse(mReceived.contains(ESOService.OUT_MSG_ON_STREAM_PAUSED));

		// A stream that fails is reported, and counts as paused.
		request(ESOService.IN_MSG_REQUEST_PLAY_STREAM, "http://stream.radio.example/stream/missing.aac");
		// The error message comes first, and the state is then PAUSED rather than PLAYING.
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_ON_STREAM_ERROR));
		assertEquals(ESOService.STATE_PAUSED, mService.getPlayerState());
	}

	@Test
	public void phoneCallPausesAndResumesFocusLossPauses() throws Exception {
		request(ESOService.IN_MSG_REQUEST_PLAY_STREAM, LIVE);
		Host.waitFor(() -> isPlaying());

		TelephonyManager telephony = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
		mReceived.clear();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_ON_STREAM_PAUSED) && notification() == null);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// A size of 2 means the resume fetched LIVE again, not that it kept the old connection.
		Host.waitFor(() -> isPlaying() && streamRequests().size() == 2);

		mReceived.clear();
		AudioManager audio = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
		// The listener of the last focus request is called directly, as the system would on a
		// permanent focus loss.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_ON_STREAM_PAUSED) && notification() == null);
		assertEquals(ESOService.STATE_PAUSED, mService.getPlayerState());

		// A call while paused starts nothing when it ends.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.waitFor(() -> true);
		assertEquals(ESOService.STATE_PAUSED, mService.getPlayerState());
	}

	/** A play (3) or pause (5) request for a stream, sent the way the screens send it. */
	private void request(int what, String streamUrl) throws Exception {
		Bundle data = new Bundle();
		data.putString("stream_url", streamUrl);
		Message msg = Message.obtain(null, what);
		msg.setData(data);
		mApp.sendMessageToService(msg);
		Host.waitFor(() -> true);
	}

	/** Playing once started and its notification posted (the player reports from its own thread). */
	private boolean isPlaying() {
		// Both conditions are needed, since the state can read PLAYING before the notification is
		// posted.
		return mService.getPlayerState() == ESOService.STATE_PLAYING && notification() != null;
	}

	private List<String> streamRequests() {
		List<String> streams = new ArrayList<String>();
		for (String url : mStation.getRequests()) {
			// Drops the station's other requests, such as the config fetch, leaving only stream
			// fetches in order.
			if (url.contains("/stream/")) {
				streams.add(url);
			}
		}
		return streams;
	}

	private Notification notification() {
		// Notification id 1; null once playback stops and the notification is removed.
		return shadowOf((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String text(Notification notification) {
		// A missing notification gives null; String.valueOf turns a missing text into "null",
		// which never equals a title.
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
