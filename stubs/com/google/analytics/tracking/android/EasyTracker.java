// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): marks an
// activity's start and stop by logging a screen-view hit through the "UA-XXXXXXXX-X" Tracker.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
	private final Tracker tracker;

	private EasyTracker(Context context) {
		tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
	}

	public static EasyTracker getInstance(Context context) {
		return new EasyTracker(context);
	}

	public void activityStart(Activity activity) {
		hit(activity, "start");
	}

	public void activityStop(Activity activity) {
		hit(activity, "stop");
	}

	private void hit(Activity activity, String state) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("&t", "appview");
		params.put("&cd", activity.getClass().getName());
		params.put("&sc", state);
		tracker.send(params);
	}
}
