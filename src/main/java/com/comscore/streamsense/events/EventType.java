package com.comscore.streamsense.events;

/**
 * The types of event that <code>StreamSense</code> handles. Play, pause and end
 * go through the puppet's state machine; ad and custom events are sent at once;
 * heartbeat and keep-alive events are fired by the puppet's timers while
 * playing. <code>toString()</code> gives the short code sent as the event name.
 */
public enum EventType {
	PLAY("play"),
	PAUSE("pause"),
	END("end"),
	AD_PLAY("adplay"),
	AD_PAUSE("adpause"),
	AD_END("adend"),
	AD_CLICK("adclick"),
	CUSTOM("custom"),
	HEART_BEAT("hb"),
	KEEP_ALIVE("keepalive");
	
	/** Short lowercase code of this type. */
	private final String code;
	
	private EventType(String code) {
		this.code = code;
	}
	
	/**
	 * Returns the short code of this type, e.g. "play".
	 * 
	 * @return event type code
	 */
	@Override
	public String toString() {
		return code;
	}
}
