/*
 * Drives a list of detectors from one Handler on the main looper, so the detectors, the list of
 * timers and the connection observer are only touched on that thread. register gives each detector
 * that reports a period a timer that posts itself again after each run, and it adds a Bluetooth
 * connection observer that sends CONNECTED to onReconnect and DISCONNECTED to onDisconnect.
 * unregister cancels the timers, drops the observer and then unregisters each detector.
 */
package com.galteria.olios.detector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galteria.data.object.bluetooth_status.BluetoothNotificationObserver;
import com.galteria.data.object.bluetooth_status.BluetoothStatus;
import com.galteria.util.ALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the detectors on the main looper: registers them, updates each one every
 * {@link ManagedDetector#updateFrequency()} ms while its {@link ManagedDetector#shouldUpdate()}
 * holds, updates those that ask for it when the watch connects again and tells all of them when it
 * disconnects.
 */
public class DetectorManager {

    private final List<ManagedDetector> mDetectors;
    private final Context mContext;
    private final BluetoothNotificationObserver.Platform mPlatform;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds each timer runnable, so unregister can remove its pending post by identity, which ends
     * that chain.
     */
    private final List<Runnable> mPeriodicUpdates = new ArrayList<>();
    /**
     * Null until register runs, and null again after unregister.
     */
    private BluetoothNotificationObserver mConnectionObserver;

    public DetectorManager(List<ManagedDetector> detectors, Context context,
                           BluetoothNotificationObserver.Platform platform) {
        mDetectors = detectors;
        mContext = context;
        mPlatform = platform;
    }

    public void register() {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                for (ManagedDetector detector : mDetectors) {
                    detector.register();
                    schedulePeriodicUpdate(detector);
                }
                mConnectionObserver = new BluetoothNotificationObserver(mContext.getContentResolver(), mHandler,
                        mPlatform) {
                    @Override
                    public void statusUpdate(BluetoothStatus status) {
                    }

                    @Override
                    public void connectionStatusUpdate(ConnectionStatusChange change) {
                        // Change values other than CONNECTED and DISCONNECTED are ignored.
                        if (change == ConnectionStatusChange.CONNECTED) {
                            onReconnect();
                        } else if (change == ConnectionStatusChange.DISCONNECTED) {
                            onDisconnect();
                        }
                    }
                };
                mConnectionObserver.register();
            }
        });
    }

    public void unregister() {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                // Everything runs on the main looper, so no timer run can slip in between these
                // removals and the clear.
                for (Runnable periodicUpdate : mPeriodicUpdates) {
                    mHandler.removeCallbacks(periodicUpdate);
                }
                mPeriodicUpdates.clear();
                if (mConnectionObserver != null) {
                    mConnectionObserver.unregister();
                    mConnectionObserver = null;
                }
                // Detectors are unregistered only after their timers and the connection observer
                // are stopped.
                for (ManagedDetector detector : mDetectors) {
                    detector.unregister();
                }
            }
        });
    }

    /** The first run comes one period after registering; a reconnect does the immediate update. */
    private void schedulePeriodicUpdate(final ManagedDetector detector) {
        Long frequency = detector.updateFrequency();
        // Null means the detector gets no timer, only reconnect updates. With 60000, the first run
        // comes 60 s after register.
        if (frequency == null) {
            return;
        }
        Runnable periodicUpdate = new Runnable() {
            @Override
            public void run() {
                // The timer keeps running while shouldUpdate is false. It only skips that update,
                // and the next post still happens.
                if (detector.shouldUpdate()) {
                    detector.update();
                }
                // The period is read again on each run, so a detector can change its rate: 60000
                // and then 300000 puts the next run 5 minutes later. Null ends the chain, and no
                // post happens again until register schedules a new timer.
                Long nextFrequency = detector.updateFrequency();
                if (nextFrequency != null) {
                    mHandler.postDelayed(this, nextFrequency);
                }
            }
        };
        mPeriodicUpdates.add(periodicUpdate);
        mHandler.postDelayed(periodicUpdate, frequency);
    }

    private void onReconnect() {
        ALog.d("Watch connected: updating the detectors");
        for (ManagedDetector detector : mDetectors) {
            // Reconnect updates do not check shouldUpdate.
            if (detector.updateOnReconnect()) {
                detector.update();
            }
        }
    }

    private void onDisconnect() {
        ALog.d("Watch disconnected");
        for (ManagedDetector detector : mDetectors) {
            detector.onDisconnect();
        }
    }

    private void runOnMainLooper(Runnable runnable) {
        // On the main thread the work runs at once and is done before the caller returns. From
        // another thread it is queued, so register or unregister returns before the detectors are
        // touched.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
