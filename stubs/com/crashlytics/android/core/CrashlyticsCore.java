// Stand-in for Fabric/Crashlytics (crash reporting to a remote service), which no registry here serves:
// nothing is sent anywhere; reports are written to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    /** Records a caught (non-fatal) exception. */
    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
