package com.comscore.streamsense.puppet;

/**
 * The states of the StreamSense state machine.
 */
public enum State {
	/** Nothing is playing: the start state, and the state after an end. */
	IDLE,
	/** Content is playing. */
	PLAYING,
	/** Playback is paused. */
	PAUSED
}
