package com.comscore.streamsense.puppet.events;

import com.comscore.streamsense.events.EventType;

/**
 * A keep-alive event.
 */
public class KeepAliveEvent extends Event {
	
	/**
	 * Creates a keep-alive event with the current time.
	 */
	public KeepAliveEvent() {
		super(EventType.KEEP_ALIVE);
	}
}
