package com.galteria.util;

import android.content.Context;
import android.os.Handler;

/**
 * A named timer that runs its task on a given Handler, either once after a delay or periodically.
 * Starting it again replaces what was scheduled; cancel stops it; dispose releases the Handler.
 */
public class RecoveryTimer {

    private final String mName;
    private Handler mHandler;
    private Runnable mScheduled;

    public RecoveryTimer(String name) {
        mName = name;
    }

    /** The task runs on the handler's thread. */
    public void init(Context context, Handler handler) {
        mHandler = handler;
    }

    /** Runs the task once, delayMs from now, in place of anything scheduled before. */
    public synchronized void startOrRestart(long delayMs, final Runnable runnable) {
        cancel();
        mScheduled = new Runnable() {
            @Override
            public void run() {
                synchronized (RecoveryTimer.this) {
                    if (mScheduled == this) {
                        mScheduled = null;
                    }
                }
                runnable.run();
            }
        };
        ALog.v("%s: run in %d ms", mName, delayMs);
        mHandler.postDelayed(mScheduled, delayMs);
    }

    /** Runs the task initialDelayMs from now and then every periodMs, in place of anything scheduled before. */
    public synchronized void startOrRestart(long initialDelayMs, final long periodMs, final Runnable runnable) {
        cancel();
        mScheduled = new Runnable() {
            @Override
            public void run() {
                synchronized (RecoveryTimer.this) {
                    if (mScheduled != this) {
                        return;
                    }
                    mHandler.postDelayed(this, periodMs);
                }
                runnable.run();
            }
        };
        ALog.v("%s: run in %d ms, then every %d ms", mName, initialDelayMs, periodMs);
        mHandler.postDelayed(mScheduled, initialDelayMs);
    }

    public synchronized void cancel() {
        if (mScheduled != null) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mScheduled);
            }
            mScheduled = null;
        }
    }

    /** Cancels the timer and lets go of its Handler; init must be called again before another start. */
    public synchronized void dispose() {
        cancel();
        mHandler = null;
    }
}
