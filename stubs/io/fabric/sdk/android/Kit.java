/*
 * Stand-in for Fabric's Kit: Fabric is not served. The base of the kits handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();
}
