/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.events;

import com.comscore.metrics.EventType;

import java.util.HashMap;

/**
 * The arguments a measurement is built from: the event, its details (labels)
 * and the pixel URL the measurement is sent to.
 */
public class EventArgs {

	/** Analytics event type; Hidden unless given. */
	public final EventType eventType;

	/** The event these arguments describe. */
	public final Event event;

	/** The event details, sent as labels. Never null. */
	public final HashMap<String, String> details;

	/** The base URL the measurement is sent to; null when none was given. */
	public final String pixelURL;

	/**
	 * Constructor
	 * 
	 * @param event the event
	 * @param details the event details, may be null
	 * @param pixelURL the base URL to send to
	 */
	public EventArgs(final Event event, final HashMap<String, String> details, final String pixelURL) {
		this(EventType.Hidden, event, details, pixelURL);
	}

	/**
	 * Constructor without a pixel URL
	 * 
	 * @param eventType analytics event type
	 * @param event the event
	 * @param details the event details, may be null
	 */
	public EventArgs(final EventType eventType, final Event event, final HashMap<String, String> details) {
		this(eventType, event, details, null);
	}

	/**
	 * Constructor
	 * 
	 * @param eventType analytics event type
	 * @param event the event
	 * @param details the event details, may be null
	 * @param pixelURL the base URL to send to
	 */
	public EventArgs(final EventType eventType, final Event event, final HashMap<String, String> details, final String pixelURL) {
		this.eventType = eventType;
		this.event = event;
		this.details = details != null ? details : new HashMap<String, String>();
		this.pixelURL = pixelURL;
	}
}
