// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which no registry serves:
// the handle of one signed-in connection (made by GameHelper), and the callbacks of its connection.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}
}
