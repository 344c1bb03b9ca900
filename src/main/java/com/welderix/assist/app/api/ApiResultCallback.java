package com.welderix.assist.app.api;

/**
 * Generic class to support receiving the result from the API.
 * <p>
 * The user is called twice on success, first with success(result) to provide the results, then
 * success() - there is no enforcement for this, just don't break the contract.
 */
public abstract class ApiResultCallback<T> implements ApiCallback {
    @Override
    public void success() {
        // default implementation for overriding if you're only interested in results.
    }

    /**
     * Order matters: the result is delivered first, so the no-argument success() can assume the
     * result has already been handled.
     */
    final void callSuccess(T result) {
        success(result);
        success();
    }

    public abstract void success(T result);
}
