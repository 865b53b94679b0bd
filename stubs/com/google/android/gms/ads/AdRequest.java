// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), which no registry serves:
// a request for one ad, made by its Builder; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
