// Stand-in for Fabric/Crashlytics (crash reporting to a remote service), which no registry here serves:
// nothing is sent anywhere; reports are written to the Android log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core = new CrashlyticsCore();

    /** The instance given to Fabric.with() (a fresh one when Fabric was not started: it only logs). */
    public static Crashlytics getInstance() {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        return crashlytics != null ? crashlytics : new Crashlytics();
    }
}
