// Stand-in for Google Analytics for Android's HitBuilders (com.google.android.gms.analytics), which no registry
// serves: builders of the parameter maps a Tracker sends, for an exception hit and an event hit.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class ExceptionBuilder {

		private final Map<String, String> params = new LinkedHashMap<>();

		public ExceptionBuilder() {
			// The library's builders use protocol keys such as "&t", not these plain names.
			params.put("type", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			params.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			params.put("fatal", String.valueOf(fatal));
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<>(params);
		}
	}

	public static class EventBuilder {

		private final Map<String, String> params = new LinkedHashMap<>();

		public EventBuilder() {
			params.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<>(params);
		}
	}
}
