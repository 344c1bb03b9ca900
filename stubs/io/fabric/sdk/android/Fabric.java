// Stand-in for Fabric (crash reporting service, not to be had here): starts the kits of its first call, reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    /**
     * The first call starts its kits; every call returns the one instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            for (Kit kit : kits) {
                kit.start(context);
            }
        }
        return sInstance;
    }
}
