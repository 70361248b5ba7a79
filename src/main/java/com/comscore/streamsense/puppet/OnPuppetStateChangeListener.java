package com.comscore.streamsense.puppet;

import com.comscore.streamsense.puppet.events.Event;

/**
 * The callback interface used by Puppet when a valid event is notified
 * 
 */
public interface OnPuppetStateChangeListener {
	
	/**
	 * This callback interface is invoked when the Puppet receives a valid event
	 * that produces a state change
	 * 
	 * @param event The {@link Event Event} object for the state change
	 */
	public void onPuppetStateChange(Event event);
	
}
