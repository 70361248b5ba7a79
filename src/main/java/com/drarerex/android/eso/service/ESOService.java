/*
 * A bound, sticky Android service plays an AAC radio stream and downloads a station config and RSS
 * news feeds for a client that talks to it only through Messenger messages. Requests arrive as
 * IN_MSG_* codes in IncomingHandler, which calls the public methods of the service. Results and
 * player events go back as OUT_MSG_* codes through sendOutMessage, to the messenger passed at bind
 * time or with IN_MSG_SET_OUT_MESSENGER. mPlayerState ties together the MultiPlayer callbacks,
 * loss of audio focus, phone calls and client commands, and playerStopped restarts the stream
 * while the state is still loading to play. Config and news are fetched by AsyncTasks that cache
 * each feed in a file for an hour and keep at most one task per kind in the fields below.
 */
package com.drarerex.android.eso.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drarerex.android.eso.MainActivity;
import com.drarerex.android.eso.R;
import com.drarerex.android.eso.config.IntentConfig;
import com.drarerex.android.eso.config.NotificationConfig;
import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.data.NewsItem;
import com.drarerex.android.eso.data.Station;
import com.drarerex.android.eso.data.Stations;
import com.drarerex.android.eso.data.rss.Group;
import com.drarerex.android.eso.data.rss.Item;
import com.drarerex.android.eso.data.rss.RSS;
import com.drarerex.android.eso.data.rss.Thumbnail;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.util.LocalFileUtils;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Implements PlayerCallback so that the MultiPlayer created in initMediaPlayer reports start,
 * stop, metadata and errors back here, where they update the same state fields that the client
 * commands change.
 */
public class ESOService extends Service implements PlayerCallback {
	
	public static final int NEWS_MAX_PAGED = 5;
	/**
	 * Clients send these codes under "news_type". retrieveNews maps each one to a feed url key in
	 * the stored config, and both the task map and the news messages are keyed by the same number.
	 */
	public static final int NEWS_TYPE_FRAGMENTS = 1;			// Pauze-fragmenten.
	public static final int NEWS_TYPE_VIDEOS = 2;				// Videofragmenten.
	public static final int NEWS_TYPE_NEWS = 3;					// Laatste nieuws.
	public static final int NEWS_TYPE_HENKS_NEWS = 4;			// Nieuwsrubriek.
	public static final int NEWS_TYPE_LISTEN_BACK = 5;			// Terugluisteren.
	public static final String STR_NEWS_TYPE_FRAGMENTS = "fragmenten";
	public static final String STR_NEWS_TYPE_VIDEOS = "videos";
	public static final String STR_NEWS_TYPE_NEWS = "nieuws";
	public static final String STR_NEWS_TYPE_HENKS_NEWS = "henks_nieuws";
	public static final String STR_NEWS_TYPE_LISTEN_BACK = "show_terugluisteren";
	/**
	 * mPlayerState always holds one of these values and starts at STATE_PAUSED in init. The play
	 * request handler treats STATE_LOADING_TO_PAUSE the same as STATE_PAUSED.
	 */
	public static final int STATE_LOADING_TO_PLAY = 1;			// De player laadt om te gaan afspelen.
	public static final int STATE_LOADING_TO_PAUSE = 2;			// De player laadt om te gaan pauzeren.
	public static final int STATE_PLAYING = 3;					// De player is aan het afspelen.
	public static final int STATE_PAUSED = 4;					// De player is aan het pauzeren.
	/**
	 * These are the what values IncomingHandler switches on. IN_MSG_PLAY_STREAM is accepted and
	 * does nothing; clients start playback with IN_MSG_REQUEST_PLAY_STREAM.
	 */
	public static final int IN_MSG_SET_OUT_MESSENGER = 1;
	public static final int IN_MSG_RETRIEVE_CONFIG = 2;
	public static final int IN_MSG_REQUEST_PLAY_STREAM = 3;
	public static final int IN_MSG_PLAY_STREAM = 4;
	public static final int IN_MSG_PAUSE_STREAM = 5;
	public static final int IN_MSG_GET_PLAYER_STATE = 6;
	public static final int IN_MSG_RETRIEVE_NEWS = 7;
	/**
	 * These codes are sent to the client. Payloads travel in Bundle keys "eso_config",
	 * "stream_title", "news_type" and "news_items", except for the player state, which travels in
	 * arg1 and obj.
	 */
	public static final int OUT_MSG_RETRIEVE_CONFIG_FINISHED = 1;
	public static final int OUT_MSG_ON_STREAM_LOADING = 2;
	public static final int OUT_MSG_ON_STREAM_PREPARED = 3;
	public static final int OUT_MSG_ON_STREAM_ERROR = 4;
	public static final int OUT_MSG_ON_NETWORK_CONNECTIVITY_LOST = 5;
	public static final int OUT_MSG_ON_NETWORK_CONNECTIVITY_ESTABLISHED = 6;
	public static final int OUT_MSG_ON_STREAM_METADATA_RETRIEVED = 7;
	public static final int OUT_MSG_ON_STREAM_PAUSED = 8;
	public static final int OUT_MSG_RETURN_PLAYER_STATE = 9;
	public static final int OUT_MSG_RETRIEVE_NEWS_PROGRESS = 10;
	public static final int OUT_MSG_RETRIEVE_NEWS_FINISHED = 11;
	public static final int OUT_MSG_RETRIEVE_NEWS_ERROR = 12;
	/**
	 * These are metadata keys as the player reports them. Only StreamTitle is acted on in
	 * playerMetadata.
	 */
	public static final String META_STREAM_TITLE = "StreamTitle";
	public static final String META_STREAM_URL = "StreamUrl";
	private static final String TAG = ESOService.class.getSimpleName();
	private TelephonyManager mTelephonyManager;
	/**
	 * Created when the field is initialised, so every onBind returns the binder of the same
	 * handler.
	 */
	private Messenger mInMessenger = new Messenger(new IncomingHandler(this));
	/**
	 * The client's messenger. While it is null, sendOutMessage silently drops every message.
	 */
	private Messenger mOutMessenger;
	private AudioManager mAudioManager;
	/**
	 * The last stream URL asked for. playerStopped uses it to start the new stream, and the call
	 * listener uses it to resume after a call.
	 */
	private String mStreamUrl;
	private int mPlayerState;
	/**
	 * Holds either the result of the last focus request or AUDIOFOCUS_LOSS from the listener. Only
	 * requestPlayStream reads it, right after setting it.
	 */
	private int mAudioFocus;
	private boolean mPausedInCall;
	private NotificationManager mNotificationManager;
	private MultiPlayer mAACPlayer;
	private RetrieveConfigTask mRetrieveConfigTask;
	/**
	 * At most one news task per news type. notifyFinished removes the entry, so the next
	 * retrieveNews for that type starts a fresh task.
	 */
	private Map<Integer, RetrieveNewsTask> mRetrieveFeedTasks;
	/**
	 * Only a permanent focus loss is handled. Transient loss and ducking fall through the switch
	 * and leave playback running.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "=====> onAudioFocusChange(), focusChange=" + focusChange);
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					mAudioFocus = AudioManager.AUDIOFOCUS_LOSS;
					pauseStream();
					break;
			}
		}
	};
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Any call pauses the player; the flag is set only when it was playing or loading to
			// play. When the line goes idle again, playback resumes only after a pause made here.
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					boolean wasPlaying = mPlayerState == STATE_PLAYING || mPlayerState == STATE_LOADING_TO_PLAY;
					pauseStream();
					// The OR keeps the flag when a ringing call is answered. At OFFHOOK the state
					// is already STATE_PAUSED, so wasPlaying is false, yet the flag set at RINGING
					// stays true.
					mPausedInCall = mPausedInCall || wasPlaying;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if (mPausedInCall) {
						// Goes through requestPlayStream so that the audio focus given up in
						// pauseStream is requested again before playing.
						requestPlayStream(mStreamUrl);
						mPausedInCall = false;
					}
					break;
			}
		}
	};
	/**
	 * Listens for connectivity broadcasts, reloads the config when the device is online, and
	 * reports each change to the client.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without EXTRA_NO_CONNECTIVITY defaults to false, so it counts as online.
			boolean isOnline = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (isOnline) {
				// Runs on every online broadcast. retrieveConfig skips the call while a previous
				// config task is still stored.
				retrieveConfig();
			}
			int whatOutMsg = isOnline ? OUT_MSG_ON_NETWORK_CONNECTIVITY_ESTABLISHED : OUT_MSG_ON_NETWORK_CONNECTIVITY_LOST;
			Message msg = Message.obtain(null, whatOutMsg);
			sendOutMessage(msg);
		}
	};
	
	@Override
	public void onCreate() {
		Log.d(TAG, "=====> onCreate()");
		// init has to run first, because it sets the managers that the phone listener and the
		// player code use.
		init();
		initMediaPlayer();
		listenToPhoneState();
		listenToNetworkState();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "=====> onBind()");
		// A client may put its messenger under "messenger" in the bind intent. Otherwise it has to
		// send IN_MSG_SET_OUT_MESSENGER before it gets any replies.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("messenger")) {
				mOutMessenger = (Messenger) extras.get("messenger");
			}
		}
		return mInMessenger.getBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "=====> onStartCommand()");
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "=====> onDestroy()");
		removeAllNotifications();
		stopListeningToPhoneState();
		stopListeningToNetworkState();
		destroyMediaPlayer();
		// Focus is released even when playback was already paused, so no listener stays registered
		// with AudioManager.
		mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		stopForeground(true);
	}
	
	@Override
	public void playerException(Throwable t) {
		// The failed stream counts as paused, so a playerStopped that follows reports a pause and
		// does not restart it. The client is told of the error, then stop() ends playback.
		Log.d(TAG, "=====> playerException(), t.message=" + t.getMessage());
		mPlayerState = STATE_PAUSED;
		sendOutMessage(Message.obtain(null, OUT_MSG_ON_STREAM_ERROR));
		if (mAACPlayer != null) {
			mAACPlayer.stop();
		}
	}
	
	@Override
	public void playerMetadata(String key, String value) {
		Log.d(TAG, "=====> playerMetadata(), key=" + key + ", value=" + value);
		// The title is sent to the client under "stream_title" and replaces the notification text.
		// Other keys, such as StreamUrl, are only logged.
		if (META_STREAM_TITLE.equals(key)) {
			Bundle data = new Bundle();
			data.putString("stream_title", value);
			Message msg = Message.obtain(null, OUT_MSG_ON_STREAM_METADATA_RETRIEVED);
			msg.setData(data);
			sendOutMessage(msg);
			updateNotification(NotificationConfig.NOTIFICATION_RADIO_STREAMING, value);
		}
	}
	
	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
	}
	
	@Override
	public void playerStarted() {
		Log.d(TAG, "=====> playerStarted(), mPlayerState=" + mPlayerState);
		// Any start counts as playing, whatever state led here. The notification shows the app
		// name until updateNotification puts a stream title in its place.
		mPlayerState = STATE_PLAYING;
		Message msg = Message.obtain(null, OUT_MSG_ON_STREAM_PREPARED);
		sendOutMessage(msg);
		setNotification(NotificationConfig.NOTIFICATION_RADIO_STREAMING, getString(R.string.app_name));
	}
	
	@Override
	public void playerStopped(int perf) {
		Log.d(TAG, "=====> playerStopped(), perf=" + perf);
		// This completes a stream switch. For example, while A plays, playStream(B) sets
		// STATE_LOADING_TO_PLAY and calls stop; this callback then sees that state and starts B.
		// Every other stop is reported to the client as a pause. The notification is removed
		// either way, and playerStarted posts it again.
		if (mPlayerState == STATE_LOADING_TO_PLAY) mAACPlayer.playAsync(mStreamUrl);
		else {
			mPlayerState = STATE_PAUSED;
			Message msg = Message.obtain(null, OUT_MSG_ON_STREAM_PAUSED);
			sendOutMessage(msg);
		}
		removeNotification(NotificationConfig.NOTIFICATION_RADIO_STREAMING);
	}
	
	public void retrieveConfig() {
		Log.d(TAG, "=====> retrieveConfig()");
		// The field is cleared in onPostExecute, so a second call while a task is stored starts
		// nothing.
		if (mRetrieveConfigTask == null || mRetrieveConfigTask.isCancelled()) {
			mRetrieveConfigTask = new RetrieveConfigTask(this);
			mRetrieveConfigTask.execute("http://feeds.example/app/config.xml");
		}
	}
	
	public int getPlayerState() {
		return mPlayerState;
	}
	
	/**
	 * Playback starts only when focus is granted. If it is refused, nothing plays and no message
	 * is sent.
	 */
	public void requestPlayStream(String streamUrl) {
		Log.d(TAG, "=====> requestPlayStream(), streamUrl=" + streamUrl);
		mAudioFocus = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (mAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			playStream(streamUrl);
		}
	}
	
	public void playStream(String streamUrl) {
		Log.d(TAG, "=====> playStream(), streamUrl=" + streamUrl);
		// Counts as false when either URL is empty, so an empty URL never matches the current one.
		boolean isSameStream = !TextUtils.isEmpty(mStreamUrl) && !TextUtils.isEmpty(streamUrl) && mStreamUrl.equals(streamUrl);
		// Example: while A plays, a request for A does nothing; a request for A while paused
		// starts A again; a request for B while A plays stops A and lets playerStopped start B.
		if (mPlayerState != STATE_PLAYING || !isSameStream) {
			mStreamUrl = streamUrl;
			if (mAACPlayer != null) {
				if (mPlayerState == STATE_PLAYING || mPlayerState == STATE_LOADING_TO_PLAY) {
					// De nieuwe stream wordt gestart zodra de player gestopt is.
					mPlayerState = STATE_LOADING_TO_PLAY;
					mAACPlayer.stop();
				} else {
					// From paused there is nothing to stop, so the stream starts at once.
					mPlayerState = STATE_LOADING_TO_PLAY;
					mAACPlayer.playAsync(mStreamUrl);
				}
			}
		}
	}
	
	public void pauseStream() {
		Log.d(TAG, "=====> pauseStream()");
		// The state is set before stop, so playerStopped reports a pause instead of restarting the
		// stream.
		mPlayerState = STATE_PAUSED;
		if (mAACPlayer != null) {
			mAACPlayer.stop();
		}
		// requestPlayStream asks for the focus again.
		mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
	}
	
	/**
	 * At most one task runs per news type. The feed URL comes from the value stored under that
	 * type's key in "ESOConfig" and is passed to the task as its single parameter.
	 */
	public void retrieveNews(int newsType) {
		Log.d(TAG, "=====> retrieveNews(), newsType=" + newsType);
		RetrieveNewsTask retrieveNewsTask = mRetrieveFeedTasks.get(newsType);
		if (retrieveNewsTask == null || retrieveNewsTask.isCancelled()) {
			String newsUrls = null;
			switch (newsType) {
				case NEWS_TYPE_FRAGMENTS:
					newsUrls = String.valueOf(Preferences.readValue(this, "ESOConfig", "fragments_feed_url"));
					break;
				case NEWS_TYPE_VIDEOS:
					newsUrls = String.valueOf(Preferences.readValue(this, "ESOConfig", "videos_feed_url"));
					break;
				case NEWS_TYPE_NEWS:
					newsUrls = String.valueOf(Preferences.readValue(this, "ESOConfig", "news_feed_url"));
					break;
				case NEWS_TYPE_HENKS_NEWS:
					newsUrls = String.valueOf(Preferences.readValue(this, "ESOConfig", "henks_news_feed_url"));
					break;
				case NEWS_TYPE_LISTEN_BACK:
					newsUrls = String.valueOf(Preferences.readValue(this, "ESOConfig", "listen_back_feed_url"));
					break;
			}
			// An unknown newsType leaves newsUrls null, which TextUtils.isEmpty treats like an
			// empty value, so the client gets OUT_MSG_RETRIEVE_NEWS_ERROR.
			if (!TextUtils.isEmpty(newsUrls)) {
				retrieveNewsTask = new RetrieveNewsTask(this, newsType);
				mRetrieveFeedTasks.put(newsType, retrieveNewsTask);
				retrieveNewsTask.execute(newsUrls);
			} else {		// Geen feed urls gevonden.
				Message msg = Message.obtain(null, OUT_MSG_RETRIEVE_NEWS_ERROR);
				sendOutMessage(msg);
			}
		}
	}
	
	/**
	 * Builds and posts the notification for the given id; only NOTIFICATION_RADIO_STREAMING gets
	 * content. Posting with the same id replaces the earlier notification, and FLAG_NO_CLEAR keeps
	 * it through a clear-all.
	 */
	public void setNotification(int notificationId, Object info) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		switch (notificationId) {
			case NotificationConfig.NOTIFICATION_RADIO_STREAMING:
				// Pending intent om naar de hoofdapp te gaan.
				Intent showAppIntent = new Intent(this, MainActivity.class);
				showAppIntent.setAction("com.drarerex.android.eso.intent.action.SHOW_APP");
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
				// code, so the tap always opens MainActivity with the SHOW_APP action.
				PendingIntent showAppPendingIntent = PendingIntent.getActivity(this, IntentConfig.REQUEST_SHOW_APP, showAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.radio_player_is_playing))
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setContentIntent(showAppPendingIntent);
				break;
		}
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Works like setNotification, but the content text is String.valueOf(info), which is the
	 * current stream title.
	 */
	public void updateNotification(int notificationId, Object info) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		switch (notificationId) {
			case NotificationConfig.NOTIFICATION_RADIO_STREAMING:
				String streamTitle = String.valueOf(info);
				// Pending intent om naar de hoofdapp te gaan.
				Intent showAppIntent = new Intent(this, MainActivity.class);
				showAppIntent.setAction("com.drarerex.android.eso.intent.action.SHOW_APP");
				PendingIntent showAppPendingIntent = PendingIntent.getActivity(this, IntentConfig.REQUEST_SHOW_APP, showAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentTitle(getString(R.string.app_name))
					.setContentText(streamTitle)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setContentIntent(showAppPendingIntent);
				break;
		}
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(notificationId, notification);
	}
	
	public void removeNotification(int notificationId) {
		mNotificationManager.cancel(notificationId);
	}
	
	public void removeAllNotifications() {
		removeNotification(NotificationConfig.NOTIFICATION_RADIO_STREAMING);
	}
	
	/**
	 * Messages are dropped while no client messenger is set. A RemoteException, for example from a
	 * client process that has died, is logged and swallowed.
	 */
	public void sendOutMessage(Message msg) {
		Log.d(TAG, "=====> sendOutMessage(), msg=" + msg.toString());
		if (mOutMessenger != null) {
			try {
				mOutMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the starting state and the system managers that the later onCreate steps need.
	 */
	private void init() {
		mPlayerState = STATE_PAUSED;
		mPausedInCall = false;
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mRetrieveFeedTasks = new HashMap<>();
	}
	
	private void initMediaPlayer() {
		mAACPlayer = new MultiPlayer();
		// Metadata has to be enabled, or playerMetadata never receives StreamTitle.
		mAACPlayer.setMetadataEnabled(true);
		mAACPlayer.setPlayerCallback(this);
	}
	
	private void listenToPhoneState() {
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void stopListeningToPhoneState() {
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	private void listenToNetworkState() {
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, networkFilter);
	}
	
	private void stopListeningToNetworkState() {
		// Pairs with the registration in listenToNetworkState from onCreate.
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	/**
	 * Stops the player, detaches this service as its callback and drops it. After that, playStream
	 * and pauseStream skip the player calls because they check for null.
	 */
	private void destroyMediaPlayer() {
		if (mAACPlayer != null) {
			mAACPlayer.stop();
			mAACPlayer.setMetadataEnabled(false);
			mAACPlayer.setPlayerCallback(null);
			mAACPlayer = null;
		}
	}
	
	/**
	 * Holds the service through a SoftReference. Each case reads that reference again and does
	 * nothing once it is cleared.
	 */
	private static class IncomingHandler extends Handler {
		
		private SoftReference<ESOService> mServiceRef;
		
		public IncomingHandler(ESOService service) {
			mServiceRef = new SoftReference<>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "=====> handleMessage(), msg.what=" + msg.what);
			ESOService service;
			switch (msg.what) {
				case IN_MSG_SET_OUT_MESSENGER:
					service = mServiceRef.get();
					Bundle data = msg.getData();
					if (data != null && data.containsKey("messenger")&& service != null) {
						service.mOutMessenger = (Messenger) data.get("messenger");
					}
					break;
				case IN_MSG_RETRIEVE_CONFIG:
					service = mServiceRef.get();
					if (service != null) {
						service.retrieveConfig();
					}
					break;
				case IN_MSG_REQUEST_PLAY_STREAM:
					service = mServiceRef.get();
					data = msg.getData();
					if (data != null && data.containsKey("stream_url")) {
						String streamUrl = data.getString("stream_url");
						if (service != null && !TextUtils.isEmpty(streamUrl)) {
							// Playback is requested when there is no current URL, when the URL
							// differs, or when the player is paused. So a request is skipped only
							// when the same URL is already playing or loading to play.
							boolean triggerPlayStream = false;
							triggerPlayStream = triggerPlayStream || TextUtils.isEmpty(service.mStreamUrl);
							// When mStreamUrl is empty the line above is already true, so the
							// short-circuit never calls equals on it.
							triggerPlayStream = triggerPlayStream || !service.mStreamUrl.equals(streamUrl);
							triggerPlayStream = triggerPlayStream || (service.mPlayerState == STATE_PAUSED || service.mPlayerState == STATE_LOADING_TO_PAUSE);
							if (triggerPlayStream) {
								service.requestPlayStream(streamUrl);
							}
						}
					}
					break;
				case IN_MSG_PLAY_STREAM:
					break;
				case IN_MSG_PAUSE_STREAM:
					service = mServiceRef.get();
					data = msg.getData();
					// With a URL, playback pauses only if that URL is the current stream. Without
					// one, it always pauses.
					if (data != null && data.containsKey("stream_url")) {
						String streamUrl = data.getString("stream_url");
						if (service != null && !TextUtils.isEmpty(streamUrl)) {
							boolean triggerPausePlayer = false;
							triggerPausePlayer = triggerPausePlayer || streamUrl.equals(service.mStreamUrl);
							if (triggerPausePlayer) {
								service.pauseStream();
							}
						}
					} else {
						if (service != null) service.pauseStream();
					}
					break;
				case IN_MSG_GET_PLAYER_STATE:
					service = mServiceRef.get();
					if (service != null) {
						String streamUrl = service.mStreamUrl;
						int playerState = service.mPlayerState;
						try {
							// The state goes in arg1 and the current URL in obj; arg2 is always 0.
							service.mOutMessenger.send(Message.obtain(null, OUT_MSG_RETURN_PLAYER_STATE, playerState, 0, streamUrl));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// Valt door naar het ophalen van nieuws.
				case IN_MSG_RETRIEVE_NEWS:
					service = mServiceRef.get();
					data = msg.getData();
					// Nothing is fetched unless "news_type" is present in the data.
					if (data != null && data.containsKey("news_type")&& service != null) {
						service.retrieveNews(data.getInt("news_type"));
					}
					break;
			}
		}
	}
	
	/**
	 * Loads the station config from the one feed URL it is given and turns it into an ESOConfig,
	 * or null on any failure. It holds the service through a SoftReference, like the handler.
	 */
	private static class RetrieveConfigTask extends AsyncTask<String, Void, ESOConfig> {
		
		/**
		 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
		 */
		private static final long FEED_MAX_AGE = 60 * 60 * 1000;
		private SoftReference<ESOService> mServiceRef;
		
		public RetrieveConfigTask(ESOService service) {
			mServiceRef = new SoftReference<>(service);
		}
		
		@Override
		protected ESOConfig doInBackground(String... params) {
			String feedUrl;
			InputStream feedStream;
			File feedFile;
			if (params != null && params.length > 0) {
				feedUrl = params[0];
				feedFile = null;
				feedStream = null;
				ESOService service = mServiceRef.get();
				if (service != null) {
					// The file is named after the URL's hashCode, so the same URL always maps to
					// the same file. If the service has been collected there is no file, and the
					// feed is read straight from the network.
					feedFile = new File(LocalFileUtils.getFeedsDirectory(service).getAbsolutePath() + File.separator + feedUrl.hashCode());
				}
				// Feed in de internal storage gevonden.
				if (feedFile != null && feedFile.length() > 0 && System.currentTimeMillis() - feedFile.lastModified() < FEED_MAX_AGE) {
					try {
						feedStream = new FileInputStream(feedFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Geen feed in de internal storage gevonden.
				if (feedStream == null) {
					try {
						feedStream = new URL(feedUrl).openStream();
						// Feed wegschrijven naar de internal storage.
						if (feedFile != null) {
							OutputStream localFileOutputStream = new FileOutputStream(feedFile);
							try {
								IOUtils.copyLarge(feedStream, localFileOutputStream);
								localFileOutputStream.flush();
							} catch (IOException e) {
								// A partial download is no cache.
								feedFile.delete();
								throw e;
							} finally {
								localFileOutputStream.close();
							}
							feedStream.close();
							feedStream = new FileInputStream(feedFile);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (feedStream != null) {
					try {
						Serializer serializer = new Persister();
						// Any exception from parsing or from the field copies below ends in the
						// catch, and the task then returns null.
						Stations stations = serializer.read(Stations.class, feedStream);
						Station station = stations.getStation();
						ESOConfig esoConfig = new ESOConfig();
						esoConfig.setName(station.getName());
						esoConfig.setStream(station.getStream());
						esoConfig.setWebcam(station.getWebcam());
						// pages and pageUrls are filled in the same order, so equal indexes
						// describe the same feed.
						if (station.getFeeds() != null) {
							List<String> pages = new ArrayList<>();
							List<String> pageUrls = new ArrayList<>();
							for (int iter=0; iter<station.getFeeds().size(); iter++) {
								pages.add(station.getFeeds().get(iter).getName());
								pageUrls.add(station.getFeeds().get(iter).getUrl());
							}
							esoConfig.setPages(pages);
							esoConfig.setPageUrls(pageUrls);
						}
						esoConfig.setTwitterAccount(station.getTwitterAccount());
						esoConfig.setTwitterHashtags(station.getTwitterHashtags());
						return esoConfig;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The stream is closed whether parsing succeeded or failed.
						IOUtils.closeQuietly(feedStream);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ESOConfig esoConfig) {
			// A null config is still sent, so the client also hears about failures. Clearing the
			// field lets the next retrieveConfig start a new task.
			if (mServiceRef.get() != null) {
				Bundle data = new Bundle();
				data.putParcelable("eso_config", esoConfig);
				Message msg = Message.obtain(null, OUT_MSG_RETRIEVE_CONFIG_FINISHED);
				msg.setData(data);
				mServiceRef.get().sendOutMessage(msg);
				mServiceRef.get().mRetrieveConfigTask = null;
			}
		}
	}
	
	/**
	 * Fetches one or more feed URLs, turns each RSS feed into NewsItems tagged with mNewsType, and
	 * sends each feed's items to the client as one progress message.
	 */
	private static class RetrieveNewsTask extends AsyncTask<String, NewsItem, Void> {
		
		private static final long FEED_MAX_AGE = 60 * 60 * 1000;
		private SoftReference<ESOService> mServiceRef;
		private int mNewsType;
		
		public RetrieveNewsTask(ESOService service, int newsType) {
			mServiceRef = new SoftReference<>(service);
			mNewsType = newsType;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			String feedUrl;
			InputStream feedStream;
			File feedFile;
			// Each URL gets its own cache lookup, download, parse and progress message; a failure
			// on one URL does not stop the next.
			for (int iter=0; params != null && iter<params.length; iter++) {
				feedUrl = params[iter];
				feedFile = null;
				feedStream = null;
				ESOService service = mServiceRef.get();
				if (service != null) {
					feedFile = new File(LocalFileUtils.getFeedsDirectory(service).getAbsolutePath() + File.separator + feedUrl.hashCode());
				}
				// Feed in de internal storage gevonden.
				if (feedFile != null && feedFile.length() > 0 && System.currentTimeMillis() - feedFile.lastModified() < FEED_MAX_AGE) {
					try {
						feedStream = new FileInputStream(feedFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Geen feed in de internal storage gevonden.
				if (feedStream == null) {
					try {
						feedStream = new URL(feedUrl).openStream();
						// Feed wegschrijven naar de internal storage.
						if (feedFile != null) {
							OutputStream localFileOutputStream = new FileOutputStream(feedFile);
							try {
								IOUtils.copyLarge(feedStream, localFileOutputStream);
								localFileOutputStream.flush();
							} catch (IOException e) {
								// A partial download is no cache.
								feedFile.delete();
								throw e;
							} finally {
								localFileOutputStream.close();
							}
							feedStream.close();
							feedStream = new FileInputStream(feedFile);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (feedStream != null) {
					try {
						Serializer serializer = new Persister();
						// One NewsItem is built for each channel item, in the order of the feed.
						List<Item> rssItems = serializer.read(RSS.class, feedStream).getChannel().getItems();
						int numOfRSSItems = rssItems.size();
						NewsItem[] newsItems = new NewsItem[numOfRSSItems];
						if (rssItems != null) {
							for (int iter1=0; iter1<numOfRSSItems; iter1++) {
								Item rssItem = rssItems.get(iter1);
								NewsItem newsItem = new NewsItem();
								newsItem.setTitle(rssItem.getTitle());
								newsItem.setDescription(rssItem.getDescription());
								newsItem.setLink(rssItem.getLink());
								newsItem.setImageUrl(rssItem.getImage());
								// Stream URLs are collected from the group content, then the
								// item's media content, then the app items, skipping empty values.
								List<String> listStreamUrls = new ArrayList<>();
								if (rssItem.getGroup() != null) {
									Group group = rssItem.getGroup();
									if (group.getContent() != null && !TextUtils.isEmpty(group.getContent().getUrl())) {
										listStreamUrls.add(group.getContent().getUrl());
									}
									if (group.getThumbnails() != null) {
										// De breedste thumbnail wordt de afbeelding.
										Thumbnail widestThumbnail = null;
										for (Thumbnail thumbnail : group.getThumbnails()) {
											// The strict comparison keeps the first of several
											// thumbnails that share the largest width.
											if (widestThumbnail == null || thumbnail.getWidth() > widestThumbnail.getWidth()) {
												widestThumbnail = thumbnail;
											}
										}
										if (widestThumbnail != null) {
											newsItem.setImageUrl(widestThumbnail.getHref());
										}
									}
								}
								if (rssItem.getMediaContent() != null) {
									if (!TextUtils.isEmpty(rssItem.getMediaContent().getUrl())) {
										listStreamUrls.add(rssItem.getMediaContent().getUrl());
									}
								}
								if (rssItem.getAppItems() != null) {
									for (String appStreamUrl : rssItem.getAppItems()) {
										if (!TextUtils.isEmpty(appStreamUrl)) {
											listStreamUrls.add(appStreamUrl);
										}
									}
								}
								int numOfStreamUrls = listStreamUrls.size();
								// When no stream URL was found, streamUrls is left unset on the
								// item.
								if (numOfStreamUrls > 0) {
									String[] streamUrls = new String[numOfStreamUrls];
									listStreamUrls.toArray(streamUrls);
									newsItem.setStreamUrls(streamUrls);
								}
								newsItem.setNewsType(mNewsType);
								newsItems[iter1] = newsItem;
							}
							// All items of a feed are published at once. onProgressUpdate then
							// runs on the main thread and forwards them.
							publishProgress(newsItems);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the parse block, so the stream is closed even when parsing threw
					// an exception.
					try {
						feedStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(NewsItem... progress) {
			if (mServiceRef.get() != null) {
				Bundle data = new Bundle();
				data.putInt("news_type", mNewsType);
				// The client receives the whole batch under "news_items", together with the news
				// type, so it knows which list to fill.
				data.putParcelableArray("news_items", progress);
				Message msg = Message.obtain(null, OUT_MSG_RETRIEVE_NEWS_PROGRESS);
				msg.setData(data);
				mServiceRef.get().sendOutMessage(msg);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A task that finishes and a task that is cancelled both end in notifyFinished, so the
			// client hears in either case.
			notifyFinished();
		}
		
		@Override
		protected void onCancelled() {
			notifyFinished();
		}
		
		@Override
		protected void onCancelled(Void result) {
			notifyFinished();
		}
		
		private void notifyFinished() {
			if (mServiceRef.get() != null) {
				Bundle data = new Bundle();
				data.putInt("news_type", mNewsType);
				Message msg = Message.obtain(null, OUT_MSG_RETRIEVE_NEWS_FINISHED);
				msg.setData(data);
				mServiceRef.get().sendOutMessage(msg);
				// Removing the entry frees this news type, so the next retrieveNews for it starts
				// a new task.
				mServiceRef.get().mRetrieveFeedTasks.remove(mNewsType);
			}
		}
	}
}
