package com.comscore.streamsense.puppet.events;

import com.comscore.streamsense.events.EventType;

/**
 * A play event.
 */
public class PlayEvent extends Event {
	
	/**
	 * Creates a play event with the current time.
	 */
	public PlayEvent() {
		super(EventType.PLAY);
	}
}
