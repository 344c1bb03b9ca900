package com.galteria.olios.detector;

/**
 * A detector run by {@link DetectorManager}. It sets up and tears down its listeners in
 * register/unregister, pushes fresh data to the watch in update, and tells the manager how often
 * to update it and whether to update it when the watch connects again.
 */
public interface ManagedDetector {

    void update();

    /** Called when the watch disconnects. */
    void onDisconnect();

    /** Milliseconds between periodic updates, or null for no periodic update. */
    Long updateFrequency();

    /** Whether update is called when the watch connects again. */
    boolean updateOnReconnect();

    /** Whether a periodic update runs now (usually "the watch is connected"). */
    boolean shouldUpdate();

    void register();

    void unregister();
}
