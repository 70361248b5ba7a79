package com.comscore.streamsense.puppet.events;

import com.comscore.streamsense.events.EventType;

/**
 * An end event.
 */
public class EndEvent extends Event {
	
	/**
	 * Creates a end event with the current time.
	 */
	public EndEvent() {
		super(EventType.END);
	}
}
