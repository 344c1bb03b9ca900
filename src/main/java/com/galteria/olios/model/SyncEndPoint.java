package com.galteria.olios.model;

/**
 * The places a record syncs between, as bit flags.
 */
public class SyncEndPoint {

    public static final int PHONE = 1;
    public static final int WATCH = 1 << 1;
    public static final int WEB = 1 << 2;

    public static boolean isPhoneSyncable(int flags) {
        return (flags & PHONE) != 0;
    }

    public static boolean isWatchSyncable(int flags) {
        return (flags & WATCH) != 0;
    }
}
