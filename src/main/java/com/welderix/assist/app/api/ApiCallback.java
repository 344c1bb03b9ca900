package com.welderix.assist.app.api;

import retrofit.RetrofitError;

/**
 * Generic callback for returning API calls.
 */
public interface ApiCallback {
    // Called when the API call has successfully completed
    void success();

    // Called when the API call has failed
    void failure(RetrofitError error);
}
