package com.comscore.streamsense.puppet.events;

/**
 * The callback interface used by players to report their playback events.
 */
public interface OnEventListener {
	
	/**
	 * Called when the player reports a playback event.
	 * 
	 * @param event The reported {@link Event Event}
	 */
	public void onEvent(Event event);
}
