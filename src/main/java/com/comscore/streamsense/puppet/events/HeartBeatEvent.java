package com.comscore.streamsense.puppet.events;

import com.comscore.streamsense.events.EventType;

/**
 * A heartbeat event.
 */
public class HeartBeatEvent extends Event {
	
	/**
	 * Creates a heartbeat event with the current time.
	 */
	public HeartBeatEvent() {
		super(EventType.HEART_BEAT);
	}
}
