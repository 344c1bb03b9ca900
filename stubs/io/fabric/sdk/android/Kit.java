// Stand-in for Fabric's Kit (crash reporting service, not to be had here): a component Fabric is started with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called by {@link Fabric#with} for each kit it is given.
     */
    protected void start(Context context) {
    }
}
