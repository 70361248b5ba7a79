package com.drarerex.android.eso.config;

/**
 * Ages are in milliseconds: 900,000 for a feed and 86,400,000 for an image.
 */
public class FileConfig {

	/** Maximum age of a feed (15 minutes.) */
	public static final long FEEDS_MAX_AGE = 15 * 60 * 1000;

	/** Maximum age of an image (24 hours.) */
	public static final long IMAGES_MAX_AGE = 24 * 60 * 60 * 1000;
}
