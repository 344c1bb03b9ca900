// Stand-in for Google Play services' api.Status (not on this machine): the outcome of a call.
package com.google.android.gms.common.api;

/**
 * Codes as in the real API: 0 (or below) is success; 13 is a plain error.
 */
public final class Status {

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
