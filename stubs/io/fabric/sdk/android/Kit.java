// Stand-in for Fabric/Crashlytics (crash reporting to a remote service), which no registry here serves:
// nothing is sent anywhere; reports are written to the Android log.
package io.fabric.sdk.android;

public abstract class Kit {
}
