package com.comscore.streamsense;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.comscore.streamsense.puppet.events.EndEvent;
import com.comscore.streamsense.puppet.events.Event;
import com.comscore.streamsense.puppet.events.OnEventListener;
import com.comscore.streamsense.puppet.events.PauseEvent;
import com.comscore.streamsense.puppet.events.PlayEvent;
import com.comscore.utils.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A subclass of the standard android.media.MediaPlayer that is enabled to send events to comScore. The calls to this
 * class are forwarded to the super class.
 *
 */
public class StreamSenseMediaPlayer extends MediaPlayer implements Player {

	private final String TAG = "StreamSenseMediaPlayer";

	private final String LOCAL_FILE = "local_file";

	private final int TIMER_DELAY_MS = 500;

	/*
	 * Starting with Android 2.3 comScore changes the way it detects playback activity
	 */
	private final boolean POLLING_ENABLED = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	
	/*
	 * Flags enabling the play, pause and start timers
	 */
	private final boolean PLAY_TIMER_ENABLED = true;
	private final boolean PAUSE_TIMER_ENABLED = false;
	private final boolean START_TIMER_ENABLED = true;

	private final int MINIMUM_PLAYBACK_TIME_MS_ON_START = 500;

	private boolean onPreparedTimeCount = false;
	private long bufferingTotal = 0;
	/**
	 * -1 means no interval is open. A timestamp means a pause for buffering or seeking started
	 * then.
	 */
	private long lastPauseForBuffering = -1;
	private long lastPauseForSeeking = -1;
	private long lastStart = -1;
	private long lastStartPosition = 0;
	private long prepareTime = -1;
	private String durationString = "0";
	private String dimensionsString = "0x0";
	private String contentURL;
	private OnEventListener eventListener = null;
	private boolean playerPausedForBuffering = false;
	private boolean playerPausedForSeeking = false;

	/**
	 * This is the constructor of the class.
	 */
	public StreamSenseMediaPlayer() {
		super();
		initInternalListeners();
	}

	/**
	 * This is the constructor of the class.
	 * @param countPrepareTime a flag to allow/disable adding the preparation time to the total buffering time.
	 */
	public StreamSenseMediaPlayer(boolean countPrepareTime) {
		super();
		this.onPreparedTimeCount = countPrepareTime;
		initInternalListeners();
	}

	/**
	 * Defines the {@link OnEventListener} element that will receive the events triggered by this class.
	 * @param onPlayerEventListener the {@link OnEventListener} to receive the events thrown by this class.
	 */
	public void setOnPlayerEventListener(OnEventListener onPlayerEventListener) {
		eventListener = onPlayerEventListener;
	}

	/**
	 * @return <code>true</code> if the player is paused for buffering.
	 */
	public boolean isPlayerPausedForBuffering() {
		return playerPausedForBuffering;
	}

	/**
	 * @return <code>true</code> if the player is paused for seeking.
	 */
	public boolean isPlayerPausedForSeeking() {
		return playerPausedForSeeking;
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#start()} call.
	 */
	@Override
	public void start() {
		// super.start() runs first so that position and playing state already reflect the start
		// when the start timer samples them.
		super.start();
		
		Log.d(TAG, "start");
		sendPlayEventOnStart();
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#pause()} call.
	 */
	@Override
	public void pause() {
		super.pause();
		
		Log.d(TAG, "pause");
		
		cancelPlayingPollTimer();
		
		// An open buffering or seek interval is closed here so its time is still counted. The -1
		// marks that no interval is open.
		if (playerPausedForBuffering) {
			bufferingTotal += System.currentTimeMillis() - lastPauseForBuffering;
			lastPauseForBuffering = -1;
		}
		if (playerPausedForSeeking) {
			bufferingTotal += System.currentTimeMillis() - lastPauseForSeeking;
			lastPauseForSeeking = -1;
		}
		
		playerPausedForBuffering = false;
		playerPausedForSeeking = false;
		
		startPauseTimer();
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#stop()} call.
	 */
	@Override
	public void stop() {
		super.stop();
		
		Log.d(TAG, "stop");
		sendEndEvent();
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#seekTo(int)} call.
	 */
	@Override
	public void seekTo(int msec) {
		super.seekTo(msec);
		
		Log.d(TAG, "seekTo:" + msec);
		// Opens a seek interval that resumeAfterSeek closes and adds to bufferingTotal.
		playerPausedForSeeking = true;
		lastPauseForSeeking = System.currentTimeMillis();

		// A pause event is sent only if the player was playing when the seek began.
		if (isPlayingSafe()) {
			PauseEvent pauseEvent = new PauseEvent();
			pauseEvent.addLabels(StreamSenseMediaPlayer.this);
			pauseEvent.setLabel("ns_st_po", "0");
			sendPauseEvent(pauseEvent);
		}
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#prepare()} call.
	 */
	@Override
	public void prepare() throws IllegalStateException, IOException {
		Log.d(TAG, "prepare");
		// The timestamp is taken before super.prepare() so that the preparation time itself can be
		// added to buffering.
		prepareTime = System.currentTimeMillis();
		super.prepare();
		dimensionsString = getVideoWidth() + "x" + getVideoHeight();
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#prepareAsync()} call.
	 */
	@Override
	public void prepareAsync() throws IllegalStateException {
		Log.d(TAG, "prepareAsync");
		// prepareAsync returns before preparation completes. The dimensions below are read at that
		// moment and again, with the duration, in onPrepared.
		prepareTime = System.currentTimeMillis();
		super.prepareAsync();
		dimensionsString = getVideoWidth() + "x" + getVideoHeight();
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#release()} call.
	 */
	@Override	
	public void release() {
		super.release();
		
		Log.d(TAG, "release");
		sendEndEvent();
	}


	/**
	 * Called whenever there is a {@link MediaPlayer#setDataSource(String)} call.
	 */
	@Override
	public void setDataSource(String path) throws IOException {
		super.setDataSource(path);
		
		contentURL = path;
		// A new source starts a new buffering count. prepareTime is not touched here.
		bufferingTotal = 0;
		lastPauseForBuffering = -1;
		lastPauseForSeeking = -1;
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#setDataSource(FileDescriptor, long, long)} call.
	 */
	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		super.setDataSource(fd, offset, length);
		
		// File descriptor sources have no URL, so a fixed marker is reported instead.
		contentURL = LOCAL_FILE;
		bufferingTotal = 0;
		lastPauseForBuffering = -1;
		lastPauseForSeeking = -1;
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#setDataSource(FileDescriptor)} call.
	 */
	@Override
	public void setDataSource(FileDescriptor fd) throws IOException {
		super.setDataSource(fd);
		
		contentURL = LOCAL_FILE;
		bufferingTotal = 0;
		lastPauseForBuffering = -1;
		lastPauseForSeeking = -1;
	}

	/**
	 * Called whenever there is a {@link MediaPlayer#setDataSource(Context, Uri)} call.
	 */
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		super.setDataSource(context, uri);
		
		contentURL = uri.toString();
		bufferingTotal = 0;
		lastPauseForBuffering = -1;
		lastPauseForSeeking = -1;
	}

	/**
	 * Called when the player should be paused because it's buffering.
	 */
	private void onPauseForBuffering() {
		Log.d(TAG, "onPauseForBuffering");
		playerPausedForBuffering = true;
		lastPauseForBuffering = System.currentTimeMillis();
		
		// A pause timer is started only while playing and not seeking, because a seek already sent
		// its own pause.
		if (isPlayingSafe() && !isPlayerPausedForSeeking()) {
			startPauseTimer();
		}
	}

	/**
	 * Called when the player can resume after buffering.
	 */
	private void onResumeAfterBuffering() {
		Log.d(TAG, "onResumeAfterBuffering:" + getCurrentPlayerSafePosition());
		playerPausedForBuffering = false;
		
		long addToBuffering = System.currentTimeMillis() - lastPauseForBuffering;
		Log.d(TAG, "addToBuffering=" + addToBuffering);
		
		bufferingTotal += addToBuffering;
		lastPauseForBuffering = -1;
		
		if (isPlayingSafe() && !isPlayerPausedForSeeking()) {
			// The resumed play event carries the accumulated buffering total.
			startPlayTimer(true);
		}
	}

	/**
	 * Called when the playback is completed.
	 */
	private void onPlaybackCompleted(MediaPlayer mp) {
		Log.d(TAG, "onPlaybackCompleted");
		sendEndEvent();
	}

	/**
	 * Called when a seek operation has been completed.
	 */
	private void resumeAfterSeek(MediaPlayer mp) {
		Log.d(TAG, "resumeAfterSeek:" + getCurrentPlayerSafePosition());
		long addToBuffering = System.currentTimeMillis() - lastPauseForSeeking;
		Log.d(TAG, "addToBuffering=" + addToBuffering);
		
		bufferingTotal += addToBuffering;
		lastPauseForSeeking = -1;
		
		if (isPlayingSafe()) {
			startPlayTimer(true);
		}
	}

	/**
	 * Adds the time spent preparing the player to the total buffering time.
	 */
	private void setPreparedTime() {
		long addToBuffering = System.currentTimeMillis() - prepareTime;
		Log.d(TAG, "onPrepared addToBuffering=" + addToBuffering);
		
		bufferingTotal += addToBuffering;		
		prepareTime = -1;
	}
	
	/**
	 * Internal listeners to catch player's state transitions in order to trigger the events.
	 */
	private MediaPlayer.OnCompletionListener onCompletionExternalListener = null;
	private MediaPlayer.OnCompletionListener onCompletionInternalListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			StreamSenseMediaPlayer.this.onPlaybackCompleted(mp);
			// A null external listener is allowed and simply skipped.
			if (onCompletionExternalListener != null) {
				onCompletionExternalListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnInfoListener onInfoExternalListener = null;
	private MediaPlayer.OnInfoListener onInfoInternalListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			
			// If we are not paused either for buffering, seeking or both...
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && !playerPausedForSeeking && !playerPausedForBuffering) {
				onPauseForBuffering();
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && !playerPausedForSeeking && playerPausedForBuffering) {
				onResumeAfterBuffering();
			}

			// With no external listener the info is reported as handled.
			return onInfoExternalListener != null ? onInfoExternalListener.onInfo(mp, what, extra) : true;
		}
	};

	private MediaPlayer.OnSeekCompleteListener onSeekCompleteExternalListener = null;
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteInternalListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Only seeks started through seekTo are timed. Other seek completions just reach the
			// external listener.
			if (playerPausedForSeeking) {
				playerPausedForSeeking = false;
				resumeAfterSeek(mp);
			}
			if (onSeekCompleteExternalListener != null) {
				onSeekCompleteExternalListener.onSeekComplete(mp);
			}
		}
	};

	private MediaPlayer.OnPreparedListener onPreparedExternalListener = null;
	private MediaPlayer.OnPreparedListener onPreparedInternalListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The duration and dimensions are only known once prepared. Until then duration()
			// reports "0".
			durationString = String.valueOf(getDuration());
			dimensionsString = getVideoWidth() + "x" + getVideoHeight();
			// Preparation time is counted only when the two-argument constructor was given true.
			if (onPreparedTimeCount) {
				setPreparedTime();
			}

			if (onPreparedExternalListener != null) {
				onPreparedExternalListener.onPrepared(mp);
			}
		}
	};
	/*
	 * Inits the necessary internal listeners
	 */
	private void initInternalListeners () {
		super.setOnCompletionListener(onCompletionInternalListener);
		super.setOnInfoListener(onInfoInternalListener);
		super.setOnSeekCompleteListener(onSeekCompleteInternalListener);
		super.setOnPreparedListener(onPreparedInternalListener);
	}

	/**
	 * Override of {@link MediaPlayer#setOnCompletionListener(OnCompletionListener)} method.
	 * @param listener
	 */
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		// The internal listener is re-registered and the caller's listener is only stored and
		// chained. This way a caller can never displace event tracking, and the internal handler
		// always runs first.
		super.setOnCompletionListener(onCompletionInternalListener);
		onCompletionExternalListener = listener;
	}

	/**
	 * Override of {@link MediaPlayer#setOnInfoListener(OnInfoListener)} method.
	 * @param listener
	 */
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		super.setOnInfoListener(onInfoInternalListener);
		onInfoExternalListener = listener;
	}

	/**
	 * Override of {@link MediaPlayer#setOnSeekCompleteListener(OnSeekCompleteListener)} method.
	 * @param listener
	 */
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		super.setOnSeekCompleteListener(onSeekCompleteInternalListener);
		onSeekCompleteExternalListener = listener;
	}

	/**
	 * Override of {@link MediaPlayer#setOnPreparedListener(OnPreparedListener)} method.
	 * @param listener
	 */
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		super.setOnPreparedListener(onPreparedInternalListener);
		onPreparedExternalListener = listener;
	}
	
	/**
	 * Task to send a comScore Play event.
	 */
	Timer playTimer = null;

	/**
	 * Cancel the play timer and put its value to null.
	 * @return <code>true</code> if a play timer was running.
	 */
	private synchronized boolean cancelPlayTimer() {
		boolean cancelled = false;
		if (playTimer!=null) {
			Log.d(TAG, "cancelPlayTimer");
			playTimer.cancel();
			playTimer = null;
			cancelled = true;
		}
		return cancelled;	
	}

	/**
	 * Starts the play timer and assigns the corresponding task.
	 * @param includeBufferingTime A flag to allow/disable the merge of the buffering time with the play event.
	 */
	private synchronized void startPlayTimer(boolean includeBufferingTime) {
		Log.d(TAG, "startPlayTimer");
		
		final boolean timerRunning = playTimer != null;
		
		cancelStartEventTimer();
		boolean wasPauseTimerCanceled = cancelPauseTimer();
		// A play event is scheduled only when none is pending and no pause was pending. A pause
		// followed by a play within the delay therefore sends neither.
		if (PLAY_TIMER_ENABLED && !timerRunning && !wasPauseTimerCanceled) {
			final PlayEvent playEvent = new PlayEvent();
			playEvent.addLabels(StreamSenseMediaPlayer.this);
			
			if (includeBufferingTime) {
				Log.d(TAG, "bufferingTime=" + bufferingTotal);
				playEvent.setLabel("ns_st_bt", String.valueOf(bufferingTotal));
			}
			
			playTimer = new Timer();
			playTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendPlayEvent(playEvent);
					// Clears the field after sending so the next startPlayTimer call can schedule
					// again.
					cancelPlayTimer();
				}
			}, TIMER_DELAY_MS);			
		}
	}

	/**
	 * Task to send a comScore Start event.
	 */
	private Timer startEventTimer = null;
	
	/**
	 * Cancel the start timer and put its value to null.
	 * @return <code>true</code> if a start timer was running.
	 */
	private synchronized boolean cancelStartEventTimer() {
		boolean cancelled = false;
		if (startEventTimer!=null) {
			Log.d(TAG, "cancelStartEventTimer");
			startEventTimer.cancel();
			startEventTimer = null;
			cancelled = true;
		}
		return cancelled;
	}

	/**
	 * Starts the startup timer with an already configured {@link PlayEvent}
	 * @param playEvent
	 */
	private synchronized void sendPlayEventOnStart(final PlayEvent playEvent) {
		Log.d(TAG, "sendPlayEventOnStart");
		final long firstPosition = getCurrentPlayerSafePosition();
	
		cancelPlayTimer();
		boolean wasPauseTimerCanceled = cancelPauseTimer();
		// Never stacks start timers. A pause that was still pending swallows this start.
		if (START_TIMER_ENABLED && startEventTimer == null && !wasPauseTimerCanceled) {
			startEventTimer = new Timer();
			startEventTimer.schedule(new TimerTask() {
				@Override
				public void run() {		
					Log.d(TAG, "startEventTimer -> lastPosition:" + firstPosition + " currentPosition:" + getCurrentPlayerSafePosition());
					
					/**
					 * If there is a significant difference in the play head, then consider the play event, otherwise cancel the event and create a new timer.
					 */
					long mediaPositionDiff = getCurrentPlayerSafePosition() - firstPosition;
					// Fewer than 500 ms of playhead movement since this timer was scheduled means
					// playback has not really begun. A position of 0 from a failed read also lands
					// here, so the check is retried instead of sending.
					if (mediaPositionDiff >= MINIMUM_PLAYBACK_TIME_MS_ON_START) {
						// Wall time and playback are both measured from the start() call, so time
						// played before a retry is not buffering. For example, start at t=0 and
						// pos=0, then pos=300 at t=500 triggers a retry. With pos=900 at t=1000,
						// 1000 - 900 = 100 ms is added as buffering.
						long timeDiff = (System.currentTimeMillis() - lastStart);						
						long addToBuffering = timeDiff - (firstPosition + mediaPositionDiff - lastStartPosition);
						if (addToBuffering > 0) {
							bufferingTotal += addToBuffering;
							playEvent.addTime(addToBuffering);
						}
						playEvent.setLabel("ns_st_bt", String.valueOf(bufferingTotal));			
						cancelStartEventTimer();
						sendPlayEvent(playEvent);
						startPlayingPollTimerIfEnabled();
					} else {
						// The field is cleared first so that the recursive call passes its
						// startEventTimer == null check and schedules a fresh one-shot timer.
						cancelStartEventTimer();
						// This runs on the timer thread. It keeps the same PlayEvent, so time
						// added to it on a later success accumulates on one event.
						sendPlayEventOnStart(playEvent);
					}
				}
			}, TIMER_DELAY_MS);
		}
	}
	
	/**
	 * Starts the startup timer with no previous configured {@link PlayEvent}
	 */
	private void sendPlayEventOnStart() {
		final PlayEvent playEvent = new PlayEvent();
		playEvent.addLabels(StreamSenseMediaPlayer.this);
		
		// Marks the wall-clock and playhead origins used by every retry of this start check.
		lastStart = System.currentTimeMillis();
		lastStartPosition = getCurrentPlayerSafePosition();
		sendPlayEventOnStart(playEvent);
	}
	
	/**
	 * Timer and task to detect buffering while playing by polling the player position.
	 */
	private Timer playingPollTimer = null;
	
	/**
	 * Cancel the playing poll timer and put its value to null.
	 * @return <code>true</code> if a playing poll timer was running.
	 */
	private synchronized boolean cancelPlayingPollTimer() {
		boolean cancelled = false;
		if (playingPollTimer!=null) {
			Log.d(TAG, "cancelPlayingPollTimer");
			playingPollTimer.cancel();
			playingPollTimer = null;
			cancelled = true;
		}
		return cancelled;
	}
	
	/**
	 * Starts the buffering events detection timer based on pause/play toggles.
	 */
	private synchronized void startPlayingPollTimerIfEnabled() {
		if (POLLING_ENABLED && playingPollTimer == null) {
			Log.d(TAG, "startPlayingPollTimer");
			final long lastPlayerPosition = getCurrentPlayerSafePosition();
			playingPollTimer = new Timer();
			playingPollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task may already be running when the timer is cancelled, so a null field
					// means polling was stopped and this tick is ignored.
					if (playingPollTimer!=null) {
						long currentPlayerPosition = getCurrentPlayerSafePosition();
						// The comparison is against the position captured when this one-shot poll
						// was scheduled, 250 ms earlier.
						boolean playerPaused = lastPlayerPosition == currentPlayerPosition;
						// If the player is playing, not paused for seeking or buffering, but its position didn't move, call onPause for buffering.
						if (isPlayingSafe() && !isPlayerPausedForSeeking() && (playerPaused && !isPlayerPausedForBuffering())) {
							StreamSenseMediaPlayer.this.onPauseForBuffering();
						} else if (isPlayingSafe() && !isPlayerPausedForSeeking() && !playerPaused && isPlayerPausedForBuffering()) {
							StreamSenseMediaPlayer.this.onResumeAfterBuffering();
						}
						// Each poll is a single-shot timer. It is replaced rather than repeated so
						// that the next tick compares against a fresh position.
						cancelPlayingPollTimer();
						startPlayingPollTimerIfEnabled();
					}
				}
			}, TIMER_DELAY_MS/2);
		}		
	}

	/**
	 * Task to send a comScore Pause event.
	 */
	Timer pauseTimer = null;
	
	/**
	 * Cancel the pause timer and put its value to null.
	 * @return <code>true</code> if a pause timer was running.
	 */
	private synchronized boolean cancelPauseTimer() {
		boolean cancelled = false;
		if (pauseTimer!=null) {
			Log.d(TAG, "cancelPauseTimer");
			pauseTimer.cancel();
			pauseTimer = null;
			cancelled = true;
		}
		return cancelled;
	}
	
	/**
	 * Sends the pause event unless a pause timer is running or a start or play timer was pending.
	 * @param pauseEvent
	 */
	private synchronized void startPauseTimer(final PauseEvent pauseEvent) {
		// These cancels run before sendPauseEvent repeats them. By then the fields are already
		// null, so its own cancelled-timer check does not suppress the event.
		final boolean startEventTimerWasCanceled = cancelStartEventTimer();
		final boolean playTimerWasCanceled = cancelPlayTimer();
		final boolean timerRunning = pauseTimer != null;
		
		if (!timerRunning && !startEventTimerWasCanceled && !playTimerWasCanceled) {
			Log.d(TAG, "startPauseTimer");
			sendPauseEvent(pauseEvent);
		}		
	}
	
	/**
	 * Starts the pause timer with a basic config for {@link PauseEvent}
	 */
	private void startPauseTimer() {
		final PauseEvent pauseEvent = new PauseEvent();
		pauseEvent.addLabels(StreamSenseMediaPlayer.this);
		startPauseTimer(pauseEvent);
	}
	
	/**
	 * Sends a comScore pause event.
	 * @param pauseEvent
	 */
	private void sendPauseEvent(final PauseEvent pauseEvent) {
		Log.d(TAG, "sendPauseEvent");
		// Cancelling a pending start or play timer means the play was never reported. The matching
		// pause is then dropped as well, so a short play/pause pair sends no events.
		final boolean startEventTimerWasCanceled = cancelStartEventTimer();
		final boolean playTimerWasCanceled = cancelPlayTimer();
		cancelPauseTimer();
		if (!startEventTimerWasCanceled && !playTimerWasCanceled) {
			sendEvent(pauseEvent);
		}
	}

	/**
	 * Sends a comScore End event.
	 * @param endEvent
	 */
	private void sendEndEvent(final EndEvent endEvent) {
		Log.d(TAG, "sendEndEvent");
		// Every timer is cancelled first so that no delayed play or pause can follow the end
		// event.
		cancelPlayTimer();
		cancelStartEventTimer();
		cancelPauseTimer();
		cancelPlayingPollTimer();
		sendEvent(endEvent);
	}
	
	/**
	 * Sends a comScore End event.
	 */
	private void sendEndEvent() {
		final EndEvent endEvent = new EndEvent();
		endEvent.addLabels(StreamSenseMediaPlayer.this);
		sendEndEvent(endEvent);
	}
	
	/**
	 * Sends a comScore play event.
	 * @param playEvent
	 */
	private void sendPlayEvent(final PlayEvent playEvent) {
		cancelStartEventTimer();
		// A pending pause timer absorbs this play, mirroring the rule in sendPauseEvent.
		boolean wasPauseTimerCanceled = cancelPauseTimer();
		if (!wasPauseTimerCanceled) { 
			sendEvent(playEvent);
		}
	}
	
	/**
	 * Sends an event through the listener.
	 */
	private void sendEvent(Event event) {
		if (eventListener!=null) {
			// Without a listener, events are dropped.
			eventListener.onEvent(event);
		}	
	}

	/**
	 * Safe wrapper to obtain player's position.
	 * @return the current position, or 0 if it can't be read.
	 */
	private long getCurrentPlayerSafePosition() {
		long currentPosition = 0;
		try {
			// getCurrentPosition throws IllegalStateException in invalid player states. 0 is
			// returned then, which the start check treats as no progress.
			currentPosition = getCurrentPosition();
		} catch (IllegalStateException e) {
			Log.e(TAG, "getCurrentPlayerSafePosition");			
		}
		return currentPosition;
	}

	/**
	 * Safe wrapper to confirm if player is playing.
	 */
	private boolean isPlayingSafe() {
		boolean playing = false;
		try {
			// An invalid player state is treated as not playing.
			playing = isPlaying();
		} catch (IllegalStateException e) {			
		}
		return playing;
	}

	@Override
	public String position() {
		return String.valueOf(getCurrentPlayerSafePosition());
	}

	@Override
	public String volume() {
		return "0";
	}

	@Override
	public String dimensions() {
		return dimensionsString;
	}

	@Override
	public String contentURL() {
		return contentURL;
	}

	@Override
	public String playerType() {
		// The log tag doubles as the reported player type.
		return TAG;
	}

	@Override
	public String playerVersion() {
		// The platform SDK string is reported as the player version.
		return Build.VERSION.SDK;
	}

	@Override
	public String bufferingTime() {
		return String.valueOf(bufferingTotal);
	}

	@Override
	public String duration() {
		return durationString;
	}

}
