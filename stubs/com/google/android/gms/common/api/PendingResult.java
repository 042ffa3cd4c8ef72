/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the result
 * of a call. Calls here finish at once, so the callback gets the result when it is set. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
