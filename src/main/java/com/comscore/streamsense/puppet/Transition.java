package com.comscore.streamsense.puppet;

import com.comscore.streamsense.events.EventType;

/**
 * Class representing a transition in the Finite State Machine (FSM)
 * 
 */
public class Transition {

	//Fields
	private EventType eventType;

	private State nextState;

	/**
	 * Creates a Transition instance
	 * 
	 * @param nextState The next {@link State State} to go after a transition
	 * @param eventType The {@link EventType EventType} that represents the current transition
	 */
	public Transition(final State nextState, final EventType eventType) {
		// The source state is not stored here; StateMachine keeps it as the map key.
		this.eventType = eventType;
		this.nextState = nextState;
	}

        /**
         * Returns the {@link EventType EventType} that represents the current transition
         * 
         * @return The {@link EventType EventType}.
         */
	public EventType getEventType() {
		return eventType;
	}

        /**
         * Returns the next {@link State State} to go after this transition
         * 
         * @return The next {@link State State}
         */
	public State getNextState() {
		return nextState;
	}

	/**
	 * hashCode is not overridden, so only list lookups such as StateMachine's duplicate check may
	 * rely on this equality.
	 */
	@Override
	public boolean equals (final Object obj) {
		if (obj instanceof Transition) {
			Transition transition = (Transition) obj;
			// Compared with ==, so both fields must refer to the same object instance.
			return (transition.getEventType() == this.getEventType() &&
					transition.getNextState() == this.getNextState());
		}
		return false;
	}
}
