/*
 * Reports a failed download, carrying the download manager's reason code, or -1 for an
 * unrecognised status.
 */
package com.welderix.assist.app.detectors.web.api;

public class OlioDownloadException extends Exception {
    int failure;

    public int getFailure() {
        return failure;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }

    public OlioDownloadException(int failure) {
        super();
        this.failure = failure;
    }
}
