/*
 * Thin wrappers that send view and event hits to a Google Analytics tracker.
 */
package com.drarerex.android.eso.tracker;

import com.google.analytics.tracking.android.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ESOGAHelper {

	/**
	 * Each argument is URL-encoded as UTF-8 before it is formatted in, so "/show/%s" with "my
	 * show" gives "/show/my+show". With no arguments the format is used as it stands, and a
	 * literal % is not interpreted.
	 */
	public static void trackView(Tracker tracker, String format, Object ... args) {
		String viewName = format;
		if(args != null && args.length > 0) {
			Object[] encodedArgs = new Object[args.length];
			for(int i = 0; i < args.length; i++) {
				try {
					encodedArgs[i] = URLEncoder.encode(String.valueOf(args[i]), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			viewName = String.format(viewName, encodedArgs);
		}
		tracker.trackView(viewName);
	}
	
	public static void trackEvent(Tracker tracker, String category, String action, String label, long value) {
		tracker.trackEvent(category, action, label, value);
	}
	
}
