package com.comscore.streamsense;

import com.comscore.streamsense.events.EventType;
import com.comscore.streamsense.puppet.PuppetComponent;
import com.comscore.utils.Log;

import java.util.HashMap;

/**
 * The internal representation of a <code>Clip</code> metadata and measures.
 */
public class Clip implements PuppetComponent {

	/** Logger prefix for this class */
	private final String TAG = "Clip";

	/** Number of clip pauses. */
	private int pauses;

	/** Number of clip starts */
	private int starts;

	/** Aggregated clip buffering time. */
	private long bufferingTime;

	/** Aggregated clip playback time. */
	private long playbackTime;

	/** Internal mapping of private labels. */
	private HashMap<String, String> labelMap = new HashMap<String, String>();
	
	/**
	 * Constructor
	 */
	public Clip() {
		reset();
	}
	
	/**
	 * Reset this <code>Clip</code> back to an initial empty state. This method
	 * is usually called when resetting a clip because a new one needs to be
	 * represented.
	 */
	@Override
	public void reset() {
		// Labels are not cleared here. They survive a reset and carry over to the next clip.
		pauses = 0;
		starts = 0;
		bufferingTime = 0l;
		playbackTime = 0l;
	}
	
	/**
	 * Notify this clip of an event of type <code>EventType</code>. This method
	 * will update this clips internal state and update the accumulated measures
	 * according to the event specification.
	 * 
	 * @param eventType
	 *            type of event to notify this clip.
	 */
	public void notifyEvent(EventType eventType) {
		// Only PLAY and PAUSE change counters. END and any other type leave the clip untouched.
		if (eventType == EventType.PLAY) {
			starts++;
		} else if (eventType == EventType.PAUSE) {
			pauses ++;
		} else if (eventType == EventType.END) {
		}
	}
	
	/**
	 * Add buffering time to this clips buffering time.
	 * 
	 * @param labels
	 */
	public void addBufferingTime(HashMap<String, String> labels) {
		// Without an ns_st_bt label the value stays 0, which never exceeds the stored time, so
		// nothing changes.
		long eventBufferingTime = 0;
		if (labels.keySet().contains("ns_st_bt"))
			eventBufferingTime = Integer.parseInt(labels.get("ns_st_bt"));
		
		Log.d(TAG, "addBufferingTime clipBufferingTime=" + bufferingTime + " eventBufferingTime=" + eventBufferingTime);
		
		// Buffering time keeps the largest ns_st_bt value seen instead of summing, so the label is
		// read as a running total from the player. For example, reports of 300 then 200 leave 300.
		if (eventBufferingTime > bufferingTime) {
			bufferingTime = Integer.parseInt(labels.get("ns_st_bt"));
			Log.d(TAG, "updated bufferingTime=" + bufferingTime);
		}
	}

	@Override
	public void setLabel(String key, String value) {
		// A null value removes the key, so setLabel can also clear a label.
		if (value == null) {
			labelMap.remove(key);
		} else {
			labelMap.put(key, value);
		}
	}
	
	@Override
	public String getLabel(String key) {
		return labelMap.get(key);
	}
	
	@Override
	public HashMap<String, String> getLabels() {
		// The live map is returned, so changes made through it alter this clip's labels.
		return labelMap;
	}
	
	@Override
	public void setLabels(HashMap<String, String> labels) {
		// Incoming labels are merged: matching keys are overwritten and keys missing from the
		// argument are kept.
		if (labelMap == null) {
			labelMap = labels;
		} else {
			labelMap.putAll(labels);
		}
	}
	
	/**
	 * Get the number of clip pauses.
	 * 
	 * @return number of pauses.
	 */
	public int getPauses() {
		return pauses;
	}
	
	/**
	 * Get the number of clip starts.
	 * 
	 * @return number of starts.
	 */
	public int getStarts() {
		return starts;
	}
	
	/**
	 * Get the number of milliseconds the clip spent buffering.
	 * 
	 * @return clip buffering time.
	 */
	public long getBufferingTime() {
		return bufferingTime;
	}
	
	/**
	 * Get the number of milliseconds the clip spent playing.
	 * 
	 * @return clip playback time.
	 */
	public long getPlaybackTime() {
		return playbackTime;
	}

	/**
	 * Sets the playback time.
	 * 
	 * @param playbackTime
	 */
	public void setPlaybackTime(long playbackTime) {
		this.playbackTime = playbackTime;
	}

	/**
	 * Add playback time to playbackTime.
	 * 
	 * @param playbackTime
	 */
	public void addPlaybackTime(long playbackTime) {
		Log.d(TAG, "addPlaybackTime=" + playbackTime);
		// Unlike buffering time, playback time is summed across calls.
		this.playbackTime += playbackTime;
	}
}
