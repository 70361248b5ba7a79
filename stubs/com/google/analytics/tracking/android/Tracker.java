/*
 * Stand-in for a Google Analytics v2 tracker: each view and event is written to the log under the
 * tag "GAv2" instead of being sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "GAv2";

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void trackView(String appScreen) {
        Log.i(TAG, mTrackingId + " view " + appScreen);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.i(TAG, mTrackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
