package com.comscore.streamsense.puppet;

import com.comscore.streamsense.events.EventType;
import com.comscore.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class representing a finite state machine
 * 
 */
public class StateMachine {

	// Constants
	private final String TAG = "StateMachine";

	/**
	 * These two values only size the map and lists at creation; they do not limit how many states
	 * or transitions can be added.
	 */
	private final int MAX_STATES = 3;

	private final int MAX_TRANSITIONS = 5;

	// Fields
	private State currentState;

	private Map<State, List<Transition>> transitionListMap;

	/**
	 * Creates a new StateMachine instance with an initial state
	 * 
	 * @param state The initial state
	 */
	public StateMachine(final State state) {
		currentState = state;
		transitionListMap = new HashMap<State, List<Transition>>(MAX_TRANSITIONS);
	}
	
	/**
	 * Returns the current {@link State State}
	 * 
	 * @return The current {@link State State}
	 */
        public State getState() {
        	return currentState;
	}

	/**
	 * Adds a transition to the state machine. It will add the transition from a
	 * specified state to another state with a specific event type trigger. If
	 * the transition already exists the method will not have any effect
	 * 
	 * @param fromState
	 *            The state from which the transition comes
	 * @param toState
	 *            The state which will be the results of the transition
	 * @param eventType
	 *            The event type which triggers the transition
	 */
	public void addTransition(final State fromState, final State toState, final EventType eventType) {
		// Duplicates are detected with Transition.equals: same target and same event. A second
		// target for the same event is still added, but notifyEvent always takes the first.
		Transition transition = new Transition(toState, eventType);

		List<Transition> transitionList = getTransitionList(fromState);
		if (!transitionExists(transition, transitionList)) {
			transitionList.add(transition);
		}
	}

	/**
	 * Called when an event is notified to the state machine. It will trigger
	 * the correct {@link Transition Transition} if available.
	 * 
	 * @param event
         *            The event which triggers the transition
	 * 
	 */
	public State notifyEvent(final EventType event) {
		// First match in insertion order wins; with no match the state stays as is and null is
		// returned.
		List<Transition> transitionList = getTransitionList(currentState);
		for (Transition transition : transitionList) {
			if (transition.getEventType() == event) {
				Log.d(TAG, event + ": " + currentState + " -> " + transition.getNextState());
				currentState = transition.getNextState();
				return currentState;
			}
		}
		return null;
	}

	/*
	 * Checks if a transition already exists on a list of transitions
	 */
	private boolean transitionExists(Transition transition, List<Transition> transitionList) {
		for (Transition t : transitionList) {
			if (t.equals(transition)) {
				return true;
		}
	}
		return false;
	}

	/*
	 * Gets the list of transitions from a specific state
	 */
	private List<Transition> getTransitionList(final State fromState) {
		// Creates and stores an empty list on first lookup, even from notifyEvent.
		List<Transition> transitionList = transitionListMap.get(fromState);
		if (transitionList == null) {
			transitionList = new ArrayList<Transition>(MAX_STATES);
			transitionListMap.put(fromState, transitionList);
		}
		return transitionList;
	}


}
