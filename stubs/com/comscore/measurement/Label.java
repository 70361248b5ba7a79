/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.measurement;

/**
 * A name and value sent with a measurement.
 */
public class Label {

	/** Label name, e.g. "c4". */
	public final String name;

	/** Label value. */
	public final String value;

	/** Whether the value is an aggregate over several events rather than a value of this one. */
	public final boolean aggregate;

	/**
	 * Constructor
	 * 
	 * @param name label name
	 * @param value label value
	 * @param aggregate whether the value is an aggregate
	 */
	public Label(final String name, final String value, final boolean aggregate) {
		this.name = name;
		this.value = value;
		this.aggregate = aggregate;
	}
}
