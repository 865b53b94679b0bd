// Stand-in for Google Play services' Status (com.google.android.gms.common.api), which no registry serves:
// the outcome of a call; status code 0 is success.
package com.google.android.gms.common.api;

public class Status {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
