/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.events;

/**
 * An analytics event, named by its analytics type.
 */
public class Event {

	/** The analytics event type name, e.g. "Hidden". */
	private final String type;

	/**
	 * Constructor
	 * 
	 * @param type the analytics event type name
	 */
	public Event(final String type) {
		this.type = type;
	}

	/**
	 * Returns the analytics event type name.
	 * 
	 * @return event type name
	 */
	public String getType() {
		return type;
	}
}
