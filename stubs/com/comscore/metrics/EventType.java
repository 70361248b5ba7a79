/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.metrics;

/**
 * Analytics event types. Only the one the streamsense package sends is defined.
 */
public enum EventType {

	/** An event that is sent without being recorded as a page view. */
	Hidden
}
