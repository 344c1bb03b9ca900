package com.galteria.olios.model.loaders;

/**
 * Receives, on the main thread, the current stored object each time a loader (re)loads it; the
 * object may be null.
 */
public interface OnUpdate<T> {

    void onUpdate(T data);
}
