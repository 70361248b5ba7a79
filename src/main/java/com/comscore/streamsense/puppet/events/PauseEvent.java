package com.comscore.streamsense.puppet.events;

import com.comscore.streamsense.events.EventType;

/**
 * A pause event.
 */
public class PauseEvent extends Event {
	
	/**
	 * Creates a pause event with the current time.
	 */
	public PauseEvent() {
		super(EventType.PAUSE);
	}
}
