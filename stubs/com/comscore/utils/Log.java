/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.utils;

import java.util.Map;

/**
 * Logging through android.util.Log.
 */
public class Log {

	private Log() {
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param tag log tag
	 * @param message message
	 */
	public static void d(final String tag, final String message) {
		android.util.Log.d(tag, message);
	}

	/**
	 * Logs a debug message followed by a map, e.g. the labels of an event.
	 * 
	 * @param tag log tag
	 * @param message message
	 * @param map values to show after the message
	 */
	public static void d(final String tag, final String message, final Map<String, String> map) {
		android.util.Log.d(tag, message + " " + map);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param tag log tag
	 * @param message message
	 */
	public static void e(final String tag, final String message) {
		android.util.Log.e(tag, message);
	}
}
