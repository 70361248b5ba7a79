package com.comscore.streamsense.events;

/**
 * Event class represents a analytics event with predefined event name to be used with StreamSense Analytics
 * 
 */
public class Event extends com.comscore.events.Event {

	/**
	 * StreamSense event type name, kept apart from the analytics event name that the superclass
	 * holds.
	 */
	private String name;

	/**
	 * Creates an Event instance with predefined event name
	 * 
	 * @param streamSenseEventType The name for the StreamSense event type
	 * @param analyticsEventType The name for the non-StreamSense analytics event type. If this event should not be recorded then EventType.Hidden should be specified.
	 */
	public Event(final EventType streamSenseEventType, final com.comscore.metrics.EventType analyticsEventType) {
		super(analyticsEventType.toString());
		this.name = streamSenseEventType.toString();
	}

	/**
	 * Creates an Event instance with predefined event name
	 * 
	 * @param streamSenseEventType The name of the StreamSense event type
	 */
	public Event(final EventType streamSenseEventType) {
		// Without an analytics type the superclass gets Hidden, the type the other constructor
		// names for events that should not be recorded.
		super(com.comscore.metrics.EventType.Hidden.toString());
		this.name = streamSenseEventType.toString();
	}

	/**
	 * Returns the event name
	 * 
	 * @return event name
	 */
	public String getName() {
		return name;
	}
}
