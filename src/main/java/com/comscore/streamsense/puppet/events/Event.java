package com.comscore.streamsense.puppet.events;

import com.comscore.streamsense.Player;
import com.comscore.streamsense.events.EventType;
import com.comscore.streamsense.puppet.PuppetComponent;

import java.util.HashMap;

/**
 * A playback event as it goes through the puppet: its type, the time it
 * happened and the labels it will be sent with. The event's own labels give
 * its type code ({@code ns_st_ev}) and its time ({@code ns_ts}).
 */
public class Event {
	
	/** The type of this event */
	private EventType type;
	
	/** Time of the event in milliseconds since the epoch */
	private long time;
	
	/** Labels sent with this event */
	private HashMap<String, String> labelMap = new HashMap<String, String>();
	
	/**
	 * Creates an event of the given type, timed now.
	 * 
	 * @param type the event type
	 */
	public Event(EventType type) {
		this.type = type;
		this.time = System.currentTimeMillis();
		labelMap.put("ns_st_ev", type.toString());
		labelMap.put("ns_ts", String.valueOf(time));
	}
	
	/**
	 * Returns the type of this event.
	 * 
	 * @return event type
	 */
	public EventType getType() {
		return type;
	}
	
	/**
	 * Returns the time of this event in milliseconds since the epoch.
	 * 
	 * @return event time
	 */
	public long getTime() {
		return time;
	}
	
	/**
	 * Moves the time of this event on, e.g. by time spent buffering before
	 * the event really took place. The {@code ns_ts} label follows.
	 * 
	 * @param milliseconds time to add
	 */
	public void addTime(long milliseconds) {
		time += milliseconds;
		labelMap.put("ns_ts", String.valueOf(time));
	}
	
	/**
	 * Returns the live map; changes made through it alter this event's labels.
	 * 
	 * @return the labels
	 */
	public HashMap<String, String> getLabels() {
		return labelMap;
	}
	
	/**
	 * Sets a single label, replacing any earlier value. A null value removes
	 * the label.
	 * 
	 * @param key label name
	 * @param value label value
	 */
	public void setLabel(String key, String value) {
		if (value == null) {
			labelMap.remove(key);
		} else {
			labelMap.put(key, value);
		}
	}
	
	/**
	 * Merges the given labels into this event's labels. Null is ignored.
	 * 
	 * @param labels labels to merge
	 */
	public void setLabels(HashMap<String, String> labels) {
		if (labels != null) {
			labelMap.putAll(labels);
		}
	}
	
	/**
	 * Adds the labels read from a player at this moment:
	 * {@code ns_st_mp} (player type), {@code ns_st_pv} (player version),
	 * {@code ns_st_ws} and {@code ns_st_hs} (width and height from "WxH"),
	 * {@code ns_st_vo} and {@code ns_st_vl} (volume), {@code ns_st_bt}
	 * (buffering time), {@code ns_st_cl} (duration), {@code ns_st_ci} and
	 * {@code c5} (content URL) and {@code ns_st_po} (position). Values the
	 * player does not know (null) are left out. A null player adds nothing.
	 * 
	 * @param player the player to read
	 */
	public void addLabels(Player player) {
		if (player == null) {
			return;
		}
		putIfKnown("ns_st_mp", player.playerType());
		putIfKnown("ns_st_pv", player.playerVersion());
		
		String dimensions = player.dimensions();
		if (dimensions != null) {
			String[] widthAndHeight = dimensions.split("x");
			if (widthAndHeight.length == 2) {
				putIfKnown("ns_st_ws", widthAndHeight[0]);
				putIfKnown("ns_st_hs", widthAndHeight[1]);
			}
		}
		
		String volume = player.volume();
		putIfKnown("ns_st_vo", volume);
		putIfKnown("ns_st_vl", volume);
		putIfKnown("ns_st_bt", player.bufferingTime());
		putIfKnown("ns_st_cl", player.duration());
		
		String contentURL = player.contentURL();
		putIfKnown("ns_st_ci", contentURL);
		putIfKnown("c5", contentURL);
		putIfKnown("ns_st_po", player.position());
	}
	
	/**
	 * Adds a copy of the component's labels. A null component adds nothing.
	 * 
	 * @param component the component whose labels are added
	 */
	public void addLabels(PuppetComponent component) {
		if (component == null) {
			return;
		}
		setLabels(component.getLabels());
	}
	
	private void putIfKnown(String key, String value) {
		if (value != null) {
			labelMap.put(key, value);
		}
	}
	
	/**
	 * Shows the type code, e.g. "play".
	 */
	@Override
	public String toString() {
		return type.toString();
	}
}
