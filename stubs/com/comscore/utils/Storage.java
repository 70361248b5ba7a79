/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.utils;

import java.util.HashMap;

/**
 * Process-wide key-value store, kept in memory for the life of the process.
 */
public class Storage {

	private static final Storage INSTANCE = new Storage();

	private final HashMap<String, String> values = new HashMap<String, String>();

	private Storage() {
	}

	/**
	 * Returns the single instance.
	 * 
	 * @return the storage
	 */
	public static Storage getInstance() {
		return INSTANCE;
	}

	/**
	 * Tells whether a value is stored under the key.
	 * 
	 * @param key key
	 * @return true if a value is stored
	 */
	public synchronized boolean has(final String key) {
		return values.containsKey(key);
	}

	/**
	 * Returns the value stored under the key.
	 * 
	 * @param key key
	 * @return the value, or null
	 */
	public synchronized String get(final String key) {
		return values.get(key);
	}

	/**
	 * Stores a value under the key, replacing any earlier one.
	 * 
	 * @param key key
	 * @param value value
	 */
	public synchronized void set(final String key, final String value) {
		values.put(key, value);
	}
}
