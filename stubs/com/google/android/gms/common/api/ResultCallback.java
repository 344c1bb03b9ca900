// Stand-in for Google Play services' ResultCallback (not on this machine): receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
