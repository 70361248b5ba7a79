package com.comscore.streamsense.puppet;

import com.comscore.streamsense.Playlist;
import com.comscore.streamsense.events.EventType;
import com.comscore.streamsense.puppet.events.Event;
import com.comscore.streamsense.puppet.events.HeartBeatEvent;
import com.comscore.streamsense.puppet.events.KeepAliveEvent;
import com.comscore.utils.Log;
import com.comscore.utils.Storage;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class which performs StreamSense state machine validation and certain key
 * labels calculation
 * 
 */
public class Puppet implements PuppetComponent {

	// Constants
	private final String TAG = "Puppet";

	/**
	 * Heartbeat delays in milliseconds: 10 s while fewer than HEARTBEAT_CUTOFF beats have fired
	 * since the last PLAY, 60 s after that.
	 */
	private final int[] HEARTBEAT_INTERVALS = { 10000, 60000 };

	private final int HEARTBEAT_CUTOFF = 5;

	/**
	 * 20 min in milliseconds; the first keep-alive fires one full period after PLAY.
	 */
	private final int KEEP_ALIVE_PERIOD = 1200000; // 20 minutes

	// Fields
	private StateMachine stateMachine;

	private long lastStateChange;

	private int eventCount;

	private int heartBeatCount;

	/**
	 * Integer text only: a non-numeric ns_st_po makes parseInt throw during a transition.
	 */
	private int lastStateChangePosition;

	/**
	 * Set by PLAY and cleared by PAUSE or END; it decides whether the time since the last change
	 * counted as playback.
	 */
	private boolean lastStateChangeWasPlay;

	private Playlist playlist;

	private Timer keepAliveTimer = null;

	private Timer heartBeatTimer = null;

	private String pixelURL = null;

	private boolean sdkCustomLabelsSharing = false;

	private OnPuppetStateChangeListener puppetStateChangeListener = null;

	private HashMap<String, String> labelMap = new HashMap<String, String>();

	/**
	 * The playlist must exist before reset(), which resets it.
	 */
	public Puppet() {
		playlist = new Playlist();
		reset();
	}

	/**
	 * @see PuppetComponent#reset()
	 */
	public void reset() {
		// Only counters, playlist and state machine go back to their start; labels, pixel URL and
		// listener survive.
		eventCount = 0;
		lastStateChange = 0;
		lastStateChangePosition = 0;
		lastStateChangeWasPlay = false;
		heartBeatCount = 0;
		playlist.reset();
		initStateMachine();
	}

	/*
	 * Initializes the StreamSense state machine with all the states and
	 * transitions specification
	 */
	public void initStateMachine() {
		// Any event with no entry here leaves the state unchanged, e.g. PAUSE while IDLE or PLAY
		// while PLAYING, and is dropped by notifyEvent.
		stateMachine = new StateMachine(State.IDLE);
		stateMachine.addTransition(State.IDLE, State.PLAYING, EventType.PLAY);
		stateMachine.addTransition(State.PAUSED, State.PLAYING, EventType.PLAY);
		stateMachine.addTransition(State.PAUSED, State.IDLE, EventType.END);
		stateMachine.addTransition(State.PLAYING, State.PAUSED, EventType.PAUSE);
		stateMachine.addTransition(State.PLAYING, State.IDLE, EventType.END);
	}

	/**
	 * Validates the event type of an {@link Event Event} using the state
	 * machine to determine if the event provoked a State change
	 * 
	 * @param event
	 *            The notified {@link Event Event}
	 * 
	 * @param streamSenseEventPayload
	 *            Event specific labels
	 * 
	 */
	public synchronized void notifyEvent(final Event event, final HashMap<String, String> streamSenseEventPayload) {
		Log.d(TAG, "notifyEvent " + event);

		// Get current state from state machine
		State currentStateBeforeTransition = stateMachine.getState();

		// Tentatively move to the next state
		stateMachine.notifyEvent(event.getType());

		// Get current state from state machine
		State currentState = stateMachine.getState();

		// Only a real state change updates counters and reaches the listener, so repeated events
		// are ignored.
		boolean stateChanged = currentStateBeforeTransition != currentState;
		if (stateChanged) {
			// Runs before the listener is told, so the event already carries a rewritten ns_st_po.
			processTransition(event);
			notifyStateChangeToListener(event, streamSenseEventPayload);
		}

	}

	/*
	 * Updates labels after every valid transition
	 */
	private void processTransition(final Event event) {
		Log.d(TAG, "processTransition, eventType=" + event.toString(), event.getLabels());

		// bump event counter
		eventCount++;

		// Update playlist state
		playlist.notifyEvent(event.getType());

		// Update current clip state
		playlist.getCurrentClip().notifyEvent(event.getType());

		// Read before lastStateChange is overwritten below. After reset the first transition is
		// always PLAY, which ignores this value, so the start value 0 never reaches playback time.
		long durationSinceLastChange = event.getTime() - lastStateChange;

		// Starting a timer cancels the previous one, so each PLAY restarts both schedules.
		if (event.getType() == EventType.PLAY) {
			lastStateChangeWasPlay = true;
			startKeepAliveTimer();
			startHeartBeatTimer();
		} else if (event.getType() == EventType.PAUSE || event.getType() == EventType.END) {
			processTransitionToNotPlaying(event, durationSinceLastChange);
		}

		lastStateChange = event.getTime();
		
		// keep track of ns_st_po
		if (event.getLabels().get("ns_st_po") != null) {
			// Read after the not-playing handler, so an inferred position replaces a reported 0.
			lastStateChangePosition = Integer.parseInt(event.getLabels().get("ns_st_po"));
		}
		
		// calculate record the buffering time
		playlist.getCurrentClip().addBufferingTime(event.getLabels());
	}

	/**
	 * Stops both timers and zeroes the heartbeat count, so the next PLAY starts again at 10 s
	 * beats.
	 */
	private void processTransitionToNotPlaying(final Event event, final long durationSinceLastChange) {
		heartBeatCount = 0;
		
		cancelKeepAliveTimer();
		cancelHeartBeatTimer();
		// Time since a PLAY counts as playback. E.g. last position 5000, PAUSE 3000 later
		// reporting ns_st_po "0": the label becomes "8000".
		if (lastStateChangeWasPlay) {
			// Handle the cases when ns_st_po is 0
			if (event.getLabels().get("ns_st_po") != null &&
					event.getLabels().get("ns_st_po").equalsIgnoreCase("0")) {
				// Increase the position by the duration since last play/pause action
				lastStateChangePosition += durationSinceLastChange;
				
				event.getLabels().put("ns_st_po", String.valueOf(lastStateChangePosition));
			} 

			// record the playing time between events
			playlist.getCurrentClip().addPlaybackTime(durationSinceLastChange);
		} else {
			// Nothing played since the last change, e.g. PAUSED to END, so a 0 position becomes
			// the last known one.
			if (event.getLabels().get("ns_st_po") != null &&
					event.getLabels().get("ns_st_po").equalsIgnoreCase("0")) {
				// As ns_st_po is 0 we have to set the ns_st_po to the last known position
				event.getLabels().put("ns_st_po", String.valueOf(lastStateChangePosition));
			}
		}
		
		// Cleared so that PAUSE then END does not count the paused time as playback.
		lastStateChangeWasPlay = false;
	}

	/**
	 * Returns the event counter.
	 * 
	 * The event counter is 0 at the beginning and it's updated each time a
	 * valid event is notified after a valid transition occurs.
	 * 
	 * @return The event counter
	 */
	public int getEventCount() {
		return eventCount;
	}

	/**
	 * Returns the timestamp of the latest event which provoked a valid
	 * transition.
	 * 
	 * The timestamp is 0 at the beginning and it's updated each time a valid
	 * event is notified after a valid transition occurs.
	 * 
	 * @return The timestamp of the latest valid transition
	 */
	public long getLastStateChange() {
		return lastStateChange;
	}

	public void setLastStateChange(final long lastStateChange) {
		this.lastStateChange = lastStateChange;
	}

	public int getHeartBeatCount() {
		return heartBeatCount;
	}

	public void setHeartBeatCount(int heartBeatCount) {
		this.heartBeatCount = heartBeatCount;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	/**
	 * Returns the live map; callers' changes affect every later event.
	 */
	public HashMap<String, String> getLabels() {
		return labelMap;
	}

	/**
	 * Null is ignored; entries are merged in, so keys absent from labels keep their values.
	 */
	public void setLabels(HashMap<String, String> labels) {
		if (null != labels) {
			if (null == labelMap) {
				labelMap = labels;
			} else {
				labelMap.putAll(labels);
			}
		}
	}

	public String getLabel(final String key) {
		return labelMap.get(key);
	}

	public void setLabel(final String key, final String value) {
		if (value == null) {
			labelMap.remove(key);
		} else {
			labelMap.put(key, value);
		}
	}

	/**
	 * Returns the current {@link State State} of the StreamSense module.
	 * 
	 * @return The current {@link State State}
	 */
	public State getCurrentState() {
		return stateMachine.getState();
	}

	/**
	 * Starts the keep alive timer
	 */
	private void startKeepAliveTimer() {
		Log.d(TAG, "startKeepAliveTimer");
		cancelKeepAliveTimer();
		keepAliveTimer = new Timer();
		// Keeps firing every 20 min until PAUSE or END cancels it.
		keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				fireKeepAlive();
			}
		}, KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD); // Send KA every 20 minutes
	}

	/**
	 * Cancels the current keep alive timer
	 */
	private void cancelKeepAliveTimer() {
		Log.d(TAG, "cancelKeepAliveTimer");
		if (null != keepAliveTimer) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
	}

	/**
	 * The keep alive timer fires
	 */
	private void fireKeepAlive() {
		Log.d(TAG, "fireKeepAlive");
		// request a KA
		KeepAliveEvent keepAliveEvent = new KeepAliveEvent();
		// Keep-alive and heartbeat events skip the state machine and do not bump eventCount.
		notifyStateChangeToListener(keepAliveEvent, null);
	}

	/**
	 * Starts the heart beat timer
	 */
	private void startHeartBeatTimer() {
		cancelHeartBeatTimer();
		
		// E.g. from PLAY, beats come at 10, 20, 30, 40, 50 s, then every 60 s.
		int intervalIndex = (heartBeatCount < HEARTBEAT_CUTOFF) ? 0 : 1; // Determine the period to fire the timer
		int nextTimerDelay = HEARTBEAT_INTERVALS[intervalIndex];
		
		final Timer timer = new Timer();
		heartBeatTimer = timer;
		// One-shot; fireHeartBeat schedules the next beat so the delay can switch after the
		// cutoff.
		heartBeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Under the puppet's lock, as transitions are: a beat whose timer a PAUSE or END
				// cancelled meanwhile neither fires nor schedules another.
				synchronized (Puppet.this) {
					if (heartBeatTimer != timer) {
						return;
					}
					// Incremented before rescheduling, so the fifth beat already sees count 5 and
					// picks 60 s.
					heartBeatCount++;
					fireHeartBeat();
				}
			}
		}, nextTimerDelay);
	}

	/**
	 * Cancels the current heart beat timer
	 */
	private void cancelHeartBeatTimer() {
		if (null != heartBeatTimer) {
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
	}

	/**
	 * Heart beat timer tick
	 */
	private void fireHeartBeat() {
		Log.d(TAG, "fireHeartBeat");
		// request a PH
		HeartBeatEvent heartBeatEvent = new HeartBeatEvent();
		notifyStateChangeToListener(heartBeatEvent, null);
		// Runs on the timer's thread; java.util.Timer allows a task to cancel its own timer.
		startHeartBeatTimer();
	}

	/**
	 * Adds the internal labels to the event and calls the onPuppetStateChange
	 * listener if registered
	 * 
	 * @param event
	 *            The event representing the latest state change
	 * @param streamSenseEventPayload
	 */
	private void notifyStateChangeToListener(final Event event, final HashMap<String, String> streamSenseEventPayload) {
		// Add StreamSense labels
		event.addLabels(this);

		// Add event dependent labels
		event.setLabels(streamSenseEventPayload);

		// Notify registered  implementer
		if (null != puppetStateChangeListener) {
			// With no listener the event is built and then dropped.
			puppetStateChangeListener.onPuppetStateChange(event);
		}
	}

	/**
	 * Sets a listener to receive events when state changed
	 * 
	 * @param puppetStateChangeListener  The listener to set
	 */
	public void setOnPuppetStateChangeListener(final OnPuppetStateChangeListener puppetStateChangeListener) {
		this.puppetStateChangeListener = puppetStateChangeListener;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 *  Returns the currently set pixel url
	 *  
	 * @return The pixel url set by the build or the client 
	 */
	public String getPixelURL() {
		return pixelURL;
	}

	/**
	 * Sets the pixel base url
	 * 
	 * @param value
	 *            The new value for the pixel
	 */
	public String setPixelURL(final String value) {
		// E.g. "base?c1=2&name" merges c1=2 into the labels and becomes "base?name". A null value
		// throws.
		synchronized (this) {
			String newValue = value;
			if (newValue.contains("?") && !newValue.endsWith("?")) {

				HashMap<String, String> sdkLabels = new HashMap<String, String>();
				String application = "";

				String sdkLabelsString = newValue.substring(newValue.indexOf("?") + 1);
				String[] sdkLabelsArray = sdkLabelsString.split("&");
				for (String label : sdkLabelsArray) {
					// Only key=value parts become labels; a part with several "=" is skipped, and
					// of bare parts the last one wins.
					String[] keyValue = label.split("=");
					if (keyValue.length == 2) {
						sdkLabels.put(keyValue[0], URLEncoder.encode(keyValue[1]));
					} else if (keyValue.length == 1) {
						application = URLEncoder.encode(keyValue[0]);
					}
				}
				if (!sdkLabels.isEmpty()) {
					labelMap.putAll(sdkLabels);
				}

				// With no bare part the URL ends in "?", and "Application" is appended below.
				newValue = newValue.substring(0, newValue.indexOf("?") + 1) + application;
			}

			// A value with neither "?" nor "//" is only an application name: it replaces the query
			// of the current URL, or becomes "name?Application" when there is none.
			if (!newValue.contains("?") && !newValue.contains("//")) {
				if (pixelURL != null && !pixelURL.equals("") && pixelURL.contains("?")) {
					newValue = pixelURL.substring(0, pixelURL.indexOf("?") + 1) + URLEncoder.encode(newValue); // Keep the current base url
				} else {
					newValue += "?";
				}
			}

			if (newValue.endsWith("?")) {
				newValue += "Application";
			}

			pixelURL = newValue;

			// Persisted on every call.
			Storage.getInstance().set("PixelURL", pixelURL);

			// The normalized URL can differ from the argument.
			return pixelURL;
		}
	}

	/**
	 * Retrieves the flag to indicate that the SDK custom labels need to be
	 * shared
	 * 
	 * @return The flag indicating if SDK custom labels should be shared or not
	 */
	public boolean sharingSDKCustomLabels() {
		return sdkCustomLabelsSharing;
	}

	/**
	 * Sets the flag indicating that the SDK custom labels should be shared
	 */
	public void shareSDKCustomLabels(final boolean share) {
		this.sdkCustomLabelsSharing = share;
	}
}
