// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Tracker): send() writes
// the hit to the Android log (tag "GAv3") instead of sending it to Google.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i("GAv3", trackingId + " " + new TreeMap<String, String>(params));
	}
}
