package com.comscore.streamsense;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.comscore.streamsense.puppet.events.EndEvent;
import com.comscore.streamsense.puppet.events.Event;
import com.comscore.streamsense.puppet.events.OnEventListener;
import com.comscore.streamsense.puppet.events.PauseEvent;
import com.comscore.streamsense.puppet.events.PlayEvent;
import com.comscore.utils.Log;

import java.util.Map;

/**
 * A subclass of the standard android.widget.VideoView that reports its playback
 * events to a {@link StreamSense} instance. The calls to this class are
 * forwarded to the super class.
 */
public class StreamSenseVideoView extends VideoView implements Player {

	private final String TAG = "StreamSenseVideoView";

	private String contentURL = null;
	private OnEventListener eventListener = null;
	private MediaPlayer.OnCompletionListener onCompletionExternalListener = null;

	/**
	 * Reports the end of playback, then calls the caller's listener, if any.
	 */
	private MediaPlayer.OnCompletionListener onCompletionInternalListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion");
			sendEvent(new EndEvent());
			if (onCompletionExternalListener != null) {
				onCompletionExternalListener.onCompletion(mp);
			}
		}
	};

	/**
	 * This is the constructor of the class.
	 * @param context the context
	 */
	public StreamSenseVideoView(Context context) {
		super(context);
		super.setOnCompletionListener(onCompletionInternalListener);
	}

	/**
	 * This is the constructor of the class.
	 * @param context the context
	 * @param attrs the view attributes
	 */
	public StreamSenseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnCompletionListener(onCompletionInternalListener);
	}

	/**
	 * This is the constructor of the class.
	 * @param context the context
	 * @param attrs the view attributes
	 * @param defStyle the default style
	 */
	public StreamSenseVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnCompletionListener(onCompletionInternalListener);
	}

	/**
	 * Defines the {@link OnEventListener} element that will receive the events triggered by this class.
	 * @param onPlayerEventListener the {@link OnEventListener} to receive the events thrown by this class.
	 */
	public void setOnPlayerEventListener(OnEventListener onPlayerEventListener) {
		eventListener = onPlayerEventListener;
	}

	/**
	 * Called whenever there is a {@link VideoView#start()} call.
	 */
	@Override
	public void start() {
		super.start();
		
		Log.d(TAG, "start");
		sendEvent(new PlayEvent());
	}

	/**
	 * Called whenever there is a {@link VideoView#pause()} call.
	 */
	@Override
	public void pause() {
		super.pause();
		
		Log.d(TAG, "pause");
		sendEvent(new PauseEvent());
	}

	/**
	 * Called whenever there is a {@link VideoView#stopPlayback()} call.
	 */
	@Override
	public void stopPlayback() {
		Log.d(TAG, "stopPlayback");
		// The labels are read before the player is released, while the position is still known.
		EndEvent endEvent = new EndEvent();
		endEvent.addLabels(this);
		super.stopPlayback();
		if (eventListener != null) {
			eventListener.onEvent(endEvent);
		}
	}

	/**
	 * Called whenever there is a {@link VideoView#setVideoPath(String)} call.
	 */
	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		// Set after the super call, which may go through setVideoURI, so the path is kept as given.
		contentURL = path;
	}

	/**
	 * Called whenever there is a {@link VideoView#setVideoURI(Uri)} call.
	 */
	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		contentURL = uri == null ? null : uri.toString();
	}

	/**
	 * Called whenever there is a {@link VideoView#setVideoURI(Uri, Map)} call.
	 */
	@Override
	public void setVideoURI(Uri uri, Map<String, String> headers) {
		super.setVideoURI(uri, headers);
		contentURL = uri == null ? null : uri.toString();
	}

	/**
	 * Override of {@link VideoView#setOnCompletionListener(MediaPlayer.OnCompletionListener)} method.
	 * The caller's listener is called after the end of playback has been reported.
	 * @param listener
	 */
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		super.setOnCompletionListener(onCompletionInternalListener);
		onCompletionExternalListener = listener;
	}

	/**
	 * Adds this player's labels to the event and sends it through the listener.
	 */
	private void sendEvent(Event event) {
		event.addLabels(this);
		if (eventListener != null) {
			// Without a listener, events are dropped.
			eventListener.onEvent(event);
		}
	}

	@Override
	public String position() {
		return String.valueOf(getCurrentPosition());
	}

	@Override
	public String volume() {
		// VideoView does not expose its volume.
		return "0";
	}

	@Override
	public String dimensions() {
		return getWidth() + "x" + getHeight();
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
		// The platform SDK level is reported as the player version.
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	@Override
	public String bufferingTime() {
		// VideoView reports no buffering time.
		return "0";
	}

	@Override
	public String duration() {
		// getDuration is -1 until the duration is known; "0" is reported then, as by the media player.
		int duration = getDuration();
		return String.valueOf(duration < 0 ? 0 : duration);
	}

}
