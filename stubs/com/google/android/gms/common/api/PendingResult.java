// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), which no registry serves:
// the result of a call, waited for with await.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R> {

	R await(long time, TimeUnit unit);
}
