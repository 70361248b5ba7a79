/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.analytics;

import android.app.ActivityThread;
import android.app.Application;

import com.comscore.utils.Storage;

import java.util.UUID;

/**
 * Application-wide values sent with every measurement: application name,
 * visitor id and first-use time.
 */
public class DAx {

	private static final String VISITOR_ID_KEY = "visitorId";

	private static final String GENESIS_KEY = "genesis";

	private static final DAx INSTANCE = new DAx();

	private DAx() {
	}

	/**
	 * Returns the single instance.
	 * 
	 * @return the instance
	 */
	public static DAx getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the package name of the running application.
	 * 
	 * @return the package name, or "" when no application can be found
	 */
	public String getAppName() {
		try {
			Application application = ActivityThread.currentApplication();
			if (application != null)
				return application.getPackageName();
		} catch (Throwable e) {
			// The call is not reachable on this platform.
		}
		return "";
	}

	/**
	 * Returns the visitor id: a random id made on first use and kept in
	 * {@link Storage}.
	 * 
	 * @return the visitor id
	 */
	public synchronized String getVisitorId() {
		Storage storage = Storage.getInstance();
		if (!storage.has(VISITOR_ID_KEY))
			storage.set(VISITOR_ID_KEY, UUID.randomUUID().toString().replace("-", ""));
		return storage.get(VISITOR_ID_KEY);
	}

	/**
	 * Returns the time of first use in milliseconds, kept in {@link Storage}.
	 * 
	 * @return first-use time
	 */
	public synchronized long getGenesis() {
		Storage storage = Storage.getInstance();
		if (!storage.has(GENESIS_KEY))
			storage.set(GENESIS_KEY, Long.toString(System.currentTimeMillis()));
		return Long.parseLong(storage.get(GENESIS_KEY));
	}
}
