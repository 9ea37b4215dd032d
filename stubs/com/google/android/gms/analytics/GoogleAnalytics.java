// Stand-in for Google Analytics, which no registry here serves: its trackers log hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
