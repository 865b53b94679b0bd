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
	private boolean exceptionReporting;
	private boolean advertisingIdCollection;
	private boolean autoActivityTracking;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	String getTrackingId() {
		return trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		advertisingIdCollection = enable;
	}

	public void enableAutoActivityTracking(boolean enable) {
		autoActivityTracking = enable;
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
