/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), the type of the kits passed to Fabric.with.
 * See Crashlytics in this folder.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
