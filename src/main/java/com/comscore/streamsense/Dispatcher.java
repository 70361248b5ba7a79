package com.comscore.streamsense;

import com.comscore.streamsense.events.EventType;
import com.comscore.utils.Log;
import com.comscore.utils.Queue;

import java.util.HashMap;

/**
 * Represents a class that receives StreamSense notifications from the puppet
 * component and dispatches them to the internal queue.
 */
public class Dispatcher {
	
	/** Logger prefix for this class */
	private final String TAG = "Dispatcher";
	
	/**
	 * Constructor
	 */
	public Dispatcher() {
		
	}
	
	/**
	 * Notify the dispatcher of a new event via a <code>EventType</code> and its
	 * associated <code>Labels</code>. The resulting event will be added to the
	 * dispatcher queue for sending.
	 * 
	 * @param eventType
	 *            type of event to send.
	 * @param labels
	 *            attached <code>Labels</code>.
	 * @param baseUrl
	 *            base URL to use for dispatching the event
	 */
	public void notify(EventType eventType, HashMap<String, String> labels, String baseUrl) {
		// Every dispatcher enqueues into the one shared Queue instance. The measurement is built
		// at this point, so its base labels reflect the moment of the call.
		Log.d(TAG, "notify " + eventType, labels);

		/*
		 * Create new measurement using the eventType and the labels.
		 */
		Measurement m = new Measurement(eventType, labels, baseUrl);
		
		/*
		 * Add to the queue 
		 */
		Queue.getInstance().enqueue(m);
	}
}
