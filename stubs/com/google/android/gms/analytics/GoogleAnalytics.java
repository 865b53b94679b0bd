// Stand-in for Google Analytics for Android (com.google.android.gms.analytics.GoogleAnalytics), which no registry
// serves. One instance per process makes the trackers; nothing is sent anywhere: dispatching writes each hit a
// tracker kept to the Android log (tag "GoogleAnalytics") and drops it from the tracker.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Tracker> trackers = new ArrayList<>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** Hits are dispatched only by dispatchLocalHits, so the period changes nothing. */
	public void setLocalDispatchPeriod(int seconds) {
	}

	public synchronized Tracker newTracker(String trackingId) {
		final Tracker tracker = new Tracker(trackingId);
		trackers.add(tracker);
		return tracker;
	}

	public synchronized void dispatchLocalHits() {
		for (Tracker tracker : trackers) {
			for (Map<String, String> hit : tracker.takeHits()) {
				Log.i("GoogleAnalytics", tracker.getTrackingId() + " " + hit);
			}
		}
	}
}
