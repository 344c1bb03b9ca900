// Stand-in for Fabric's Kit (crash reporting service, not to be had here): a component Fabric is started with.
package io.fabric.sdk.android;

public abstract class Kit {
}
