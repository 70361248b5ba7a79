/*
 * Collects key/value pairs into a map and logs them with a Flurry event; a pair with fewer than
 * two entries or an empty key is dropped, and a repeated key keeps its last value.
 */
package com.drarerex.android.eso.tracker;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ESOFlurryHelper {

	public static void logEvent(String eventId, String[] ... params) {
		Map<String, String> map = new HashMap<String, String>();
		
		if(params != null && params.length > 0) {
			for(String[] param : params) {
				if(param != null && param.length >= 2) {
					String key = param[0];
					String value = param[1];
					if(!TextUtils.isEmpty(key)) {
						map.put(key, value);
					}
				}
			}
		}
		
		FlurryAgent.logEvent(eventId, map);
	}
	
}
