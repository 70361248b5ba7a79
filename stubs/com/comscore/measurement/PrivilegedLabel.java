/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.measurement;

/**
 * A label that the library sets itself (application, platform, visitor and
 * version labels). It is sent like any other label.
 */
public class PrivilegedLabel extends Label {

	/**
	 * Constructor
	 * 
	 * @param name label name
	 * @param value label value
	 * @param aggregate whether the value is an aggregate
	 */
	public PrivilegedLabel(final String name, final String value, final boolean aggregate) {
		super(name, value, aggregate);
	}
}
