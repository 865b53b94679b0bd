// Stand-in for Google Analytics for Android's Tracker (com.google.android.gms.analytics), which no registry serves.
// It keeps the hits it is sent (each with the screen name set at that time) until GoogleAnalytics dispatches them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	String getTrackingId() {
		return trackingId;
	}

	/** Nothing is collected here, so these switches change nothing. */
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		final Map<String, String> hit = new LinkedHashMap<>();
		if (screenName != null) {
			hit.put("screen", screenName);
		}
		hit.putAll(params);
		hits.add(hit);
	}

	synchronized List<Map<String, String>> takeHits() {
		final List<Map<String, String>> taken = new ArrayList<>(hits);
		hits.clear();
		return taken;
	}
}
