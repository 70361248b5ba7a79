package com.drarerex.android.eso.config;

/**
 * Posting again with the same ID replaces the shown notification.
 */
public class NotificationConfig {

	/** Notification id for radio streaming. */
	public static final int NOTIFICATION_RADIO_STREAMING = 0x01;
}
