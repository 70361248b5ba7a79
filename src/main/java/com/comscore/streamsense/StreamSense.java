package com.comscore.streamsense;

import com.comscore.streamsense.events.EventType;
import com.comscore.streamsense.puppet.OnPuppetStateChangeListener;
import com.comscore.streamsense.puppet.Puppet;
import com.comscore.streamsense.puppet.events.Event;
import com.comscore.streamsense.puppet.events.HeartBeatEvent;
import com.comscore.streamsense.puppet.events.KeepAliveEvent;
import com.comscore.streamsense.puppet.events.OnEventListener;
import com.comscore.utils.Log;

import java.util.HashMap;

/**
 * <code>StreamSense</code> is the main analytics class used to track audio or
 * video playback and send events describing how content is being viewed. It
 * also collects metadata labels that are associated with the playback events.
 * <p>
 * After instantiating your analytics object, you can use
 * <code>setLabels()</code> to configure metadata labels, and then notify
 * <code>StreamSense</code> of playback events via the <code>notify</code>
 * methods, using one of the event types defined under <code>EventType</code>.
 * <p>
 * To send only hidden events notifications, the {@link StreamSense} class
 * can be used in a specific way: just omit to call
 * {@link StreamSense#engageMediaPlayer(StreamSenseMediaPlayer)} and use
 * the {@link StreamSense#notify(Event, HashMap)} methods.
 */
public class StreamSense implements OnEventListener, OnPuppetStateChangeListener {
	
	/** Logger prefix for this class */
	private final String TAG = "StreamSense";
	
	/**
	 * Sent as ns_st_sv in every measurement built by this package.
	 */
	public static final String STREAMSENSE_VERSION = "4.1209.20";
	
	private Puppet puppet;
	
	private Dispatcher dispatcher;
	
	/** The player wrapper */
	private Player player = null;
    
	/**
	 * Constructor
	 */
	public StreamSense() {
		/*
		 * Create the puppet component
		 */
		puppet = new Puppet();
		
		// The puppet reports its state changes back here, and each one is dispatched from
		// onPuppetStateChange.
		puppet.setOnPuppetStateChangeListener(this);
		
		/*
		 * Create the dispatcher component
		 */
		dispatcher = new Dispatcher();
	}
	
	/**
	 * Notify <code>StreamSense</code> of a change in a single label value. The label will be
	 * assigned to the following events promoted by this instance.
	 * 
	 * @param key
	 *            metadata key
	 * @param value
	 *            metadata value
	 */
	public void setLabel(String key, String value) {
		puppet.setLabel(key, value);
	}
	
	/**
	 * Notify <code>StreamSense</code> of change in a collection of label values. The labels
	 * will be assigned to the following events promoted by this instance.
	 *
	 * @param labels a collection of metadata labels.
	 */
	public void setLabels(HashMap<String, String> labels) {
		puppet.setLabels(labels);
	}

	/**
	 * Attaches this instance to the given media player, which will then report
	 * its playback events to this instance and be used as its player.
	 * 
	 * @param mediaPlayer video implementation on which playback will be tracked.
	 */
	public void engageMediaPlayer(StreamSenseMediaPlayer mediaPlayer) {
		// The listener is set before the player is stored. Engaging another player replaces the
		// stored player but does not detach the earlier one's listener, so that player keeps
		// reporting here.
		mediaPlayer.setOnPlayerEventListener(this);
		setPlayer(mediaPlayer);
	}
	
	/**
	 * Attaches this instance to the given video view, which will then report
	 * its playback events to this instance and be used as its player.
	 * 
	 * @param videoView video implementation on which playback will be tracked.
	 */
	public void engageVideoView(StreamSenseVideoView videoView) {
		videoView.setOnPlayerEventListener(this);
		setPlayer(videoView);
	}
	
	/**
	 * Send an {@link StreamSense} event notification along with optional event details.
	 * Play, pause and end events are passed to the puppet; ad and custom events
	 * are dispatched directly. Other event types are ignored.
	 * 
	 * @param eventType
	 * 			unique value that identifies this event.
	 * @param details
	 * 			a map of keys and values. The key indicates a type of metric to collect for this event
	 */
	public void notify(EventType eventType, HashMap<String, String> details) {
		// Play, pause and end go through the puppet, which decides what gets dispatched. They are
		// never sent directly from here.
		if (eventType == EventType.PLAY || eventType == EventType.PAUSE || eventType == EventType.END) {
			Event streamSenseEvent = new Event(eventType);
			notify(streamSenseEvent, details);
		} else if (eventType == EventType.AD_CLICK||
				eventType == EventType.AD_END || eventType == EventType.AD_PAUSE || eventType == EventType.AD_PLAY ||
				eventType == EventType.CUSTOM){
			
			// Ad and custom events bypass the puppet and are dispatched at once.
			Event event = new Event(eventType);
			// Player labels are added before puppet labels, and the details after both.
			event.addLabels(player);
			event.addLabels(puppet);
			event.setLabels(details);
			dispatcher.notify(event.getType(), event.getLabels(), puppet.getPixelURL());
		} 
	}
	
	/**
	 * Send a {@link Event} via an instance of an {@link Event} subclass.
	 * 
	 * @param streamSenseEvent an instance if an {@link Event} subclass.
	 * @param details optional event details used to override existing puppet labels.
	 */
	public void notify(Event streamSenseEvent, HashMap<String, String> details) {
		puppet.notifyEvent(streamSenseEvent, details);
	}
	
	@Override
	public void onEvent(Event event) {
		Log.d(TAG, "onPlayerEvent " + event);
		// Player-reported events carry no details, so only the labels already held by the puppet
		// apply.
		puppet.notifyEvent(event, null);
	}

	@Override
	public void onPuppetStateChange(Event event) {
		Log.d(TAG, "onPuppetStateChange " + event.getType());
		// Only heartbeat and keep-alive events get fresh player labels here. Other state changes
		// carry just the labels the puppet set.
		if (event instanceof HeartBeatEvent || event instanceof KeepAliveEvent) {
			event.addLabels(player);
		}
		
		// The pixel URL is read at dispatch time, so a later setPixelURL affects only events
		// dispatched after it.
		dispatcher.notify(event.getType(), event.getLabels(), puppet.getPixelURL());
	}
	
	/**
	 * Constructs an <code>StreamSense</code> analytics tracker and attaches it to
	 * the given {@link StreamSenseMediaPlayer}.
	 * 
	 * @param mediaPlayer Already configured media library implementation
	 * @return Instance of a stream-sense analytics tracker
	 */
    public static StreamSense analyticsForMediaPlayer(StreamSenseMediaPlayer mediaPlayer) {
    	StreamSense analytics = new StreamSense();
    	analytics.engageMediaPlayer(mediaPlayer);
		return analytics;
	}
    
    /**
	 * Constructs an <code>StreamSense</code> analytics tracker and attaches it to
	 * the given {@link StreamSenseVideoView}.
	 * 
	 * @param videoView Already configured {@link StreamSenseVideoView} implementation
	 * @return Instance of a stream-sense analytics tracker
	 */
	public static StreamSense analyticsForVideoView(StreamSenseVideoView videoView) {
		StreamSense analytics = new StreamSense();
		analytics.engageVideoView(videoView);
		return analytics;
	}
	
	/**
	 * Sets the base pixel URL used for sending measurements.
	 * 
	 * @param url
	 * 			the base URL to be used for all measurements sent by this metrics object
	 * @return the value returned by the puppet
	 */
	public String setPixelURL(String url) {
		return puppet.setPixelURL(url);
	}
	
	/**
	 * Determines whether collected metadata labels will be shared with other comScore libraries in the
	 * application process.
	 * 
	 * @return value indicating whether shared labels are enabled.
	 */
	public boolean sharingSDKCustomLabels() {
		return puppet.sharingSDKCustomLabels();
	}

	/**
	 * Set a value indicating whether collected metadata labels should be shared with other comScore libraries in the
	 * application process.
	 * 
	 * @param shareCustomSDKLabels whether or not to share labels
	 */
	public void shareSDKCustomLabels(boolean shareCustomSDKLabels) { 
		 puppet.shareSDKCustomLabels(shareCustomSDKLabels);
	}

	public void setPlayer(Player player) {
		// This only replaces the player used for labels. It registers no listener; the engage
		// methods do that.
		this.player = player;
	}
	
	
}
