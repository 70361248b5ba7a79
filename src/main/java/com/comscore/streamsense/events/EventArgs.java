package com.comscore.streamsense.events;

import java.util.HashMap;

/**
 * StreamSense event arguments: every constructor hands the superclass the Hidden analytics type,
 * and the StreamSense type is kept here.
 */
public class EventArgs extends com.comscore.events.EventArgs {

	private EventType eventType;
	/**
	 * Stays null until setPageName is called.
	 */
	private String pageName;

	/**
	 * Creates an EventArgs instance
	 * 
	 * @param streamSenseEventType Streaming event
	 * @param analyticsEventPayload Analytics event
	 * @param streamSenseEventPayload The labels for the event
	 */
	public EventArgs(final EventType streamSenseEventType, final Event analyticsEventPayload, final HashMap<String, String> streamSenseEventPayload) {
		super(com.comscore.metrics.EventType.Hidden, analyticsEventPayload, streamSenseEventPayload);
		eventType = streamSenseEventType;
	}

	/**
	 * Creates an EventArgs instance
	 * 
	 * @param analyticsEventPayload Analytics event
	 * @param streamSenseEventPayload The labels for the event
	 */
	public EventArgs(final Event analyticsEventPayload, final HashMap<String, String> streamSenseEventPayload) {
		super(com.comscore.metrics.EventType.Hidden, analyticsEventPayload, streamSenseEventPayload);
		// With no StreamSense type given, the event type defaults to CUSTOM.
		eventType = EventType.CUSTOM;
	}
	
	/**
	 * Creates an EventArgs instance without any custom labels
	 * 
	 * @param analyticsEventPayload Analytics event
	 */
	public EventArgs(final Event analyticsEventPayload) {
		// A fresh empty map is passed so the superclass always gets a label map, never null.
		super(com.comscore.metrics.EventType.Hidden, analyticsEventPayload, new HashMap<String, String>());
		eventType = EventType.CUSTOM;
	}

	/**
	 * Creates an EventArgs instance with a custom pixel URL
	 * 
	 * @param streamSenseEventType Streaming event
	 * @param streamSenseEventPayload The labels for the event
	 * @param pixelURL Custom Pixel URL to be used
	 */
	public EventArgs(final EventType streamSenseEventType, final HashMap<String, String> streamSenseEventPayload, final String pixelURL) {
		// The pixel URL is passed on only to the superclass; this class keeps no copy.
		super(com.comscore.metrics.EventType.Hidden, new Event(streamSenseEventType), streamSenseEventPayload, pixelURL);
		eventType = streamSenseEventType;
	}

	/**
	 * The name of the page to be reported to the comScore analytics backend
	 * 
	 * @return page name
	 */
	public String getPageName() {
		return pageName;
	}

	/**
	 * The name of the page to be reported to the comScore analytics backend
	 * 
	 * @param pageName
	 */
	public void setPageName(final String pageName) {
		this.pageName = pageName;
	}

	/**
	 * The EventType dispatched
	 * 
	 * @return event type
	 */
	public EventType getEventType() {
		return eventType;
	}

	/**
	 * The EventType to be dispatched
	 * 
	 * @param eventType
	 */
	public void setEventType(final EventType eventType) {
		this.eventType = eventType;
	}

}
