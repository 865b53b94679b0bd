// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which no registry serves:
// why a connection of a GoogleApiClient failed. The game only names the type.
package com.google.android.gms.common;

public class ConnectionResult {
}
