package com.comscore.streamsense;

import com.comscore.streamsense.events.EventType;
import com.comscore.streamsense.puppet.PuppetComponent;

import java.util.HashMap;

/**
 * The internal representation of a <code>Playlist</code> metadata and measures.
 */
public class Playlist implements PuppetComponent {
	
	/** The current playing clip */
	private Clip clip = null;
	
	/** Aggregated playlist id. A unique tag for the current playlist */
	long id;
	
	/** A sequence number used to mark the current clip within the current playlist */
	int sequence;
	
	/** Aggregated playlist starts count */
	int starts;

	/** Internal mapping of private labels. */
	private HashMap<String, String> labelMap = new HashMap<String, String>();
	
	
	/**
	 * Constructs new <code>Playlist</code>
	 */
	public Playlist() {
		// The clip must exist before reset runs, because reset also resets the clip.
		clip = new Clip();
		reset();
	}
	
	/**
	 * Reset this <code>Playlist</code> back to an initial empty state.
	 */
	@Override
	public void reset() {
		// The id is the reset time in milliseconds, so two resets within the same millisecond
		// produce the same id.
		id = System.currentTimeMillis();
		starts = 0;
		// Sequence numbering starts at 1, not 0.
		sequence = 1;
		clip.reset();
	}
	
	/**
	 * Get the <code>Playlist</code> currently playing <code>Clip</code>.
	 * 
	 * @return current <code>Clip</code>.
	 */
	public Clip getCurrentClip() {
		return clip;
	}
	
	@Override
	public HashMap<String, String> getLabels() {
		// The live map is returned, so changes made through it alter this playlist's labels.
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

	@Override
	public String getLabel(String key) {
		return labelMap.get(key);
	}

	@Override
	public void setLabel(String key, String value) {
		// A null value removes the key.
		if (value == null) {
			labelMap.remove(key);
		} else {
			labelMap.put(key, value);
		}
	}
	
	/**
	 * Get the playlist identifier.
	 * 
	 * @return playlist identifier
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Get the playlist sequence number.
	 * 
	 * @return playlist sequence number
	 */
	public int getSequence() {
		return sequence;
	}
	
	/**
	 * Get the <code>Playlist</code> current starts count.
	 * 
	 * @return starts count.
	 */
	public int getStarts() {
		return starts;
	}

	/**
	 * Get the <code>Playlist</code> current pauses count.
	 * 
	 * @return pauses count.
	 */
	public int getPauses() {
		// Pauses, buffering time and playback time come from the current clip. They are per clip
		// and are cleared when the playlist resets.
		return clip.getPauses();
	}
	
	/**
	 * Get the <code>Playlist</code> current buffering time in milliseconds.
	 * 
	 * @return bufferingTime in ms.
	 */
	public long getbufferingTime() {
		return clip.getBufferingTime();
	}
	
	/**
	 * Get the <code>Playlist</code> current playback time in milliseconds.
	 * 
	 * @return playback time in ms.
	 */
	public long getPlaybackTime() {
		return clip.getPlaybackTime();
	}
	
	/**
	 * Notify this <code>Playlist</code> of an event of type <code>EventType</code>. This method 
	 * will update this <code>Playlist</code> internal state and update the accumulated measures 
	 * according to the event specification.
	 * 
	 * @param eventType type of event to notify this <code>Playlist</code>.
	 */
	public void notifyEvent(EventType eventType) {
		// Only PLAY is counted. PAUSE and END have no effect at playlist level.
		if (eventType == EventType.PLAY) {
			starts ++;
		} else if (eventType == EventType.PAUSE) {
			
		} else if (eventType == EventType.END) {
			
		}
	}
}
