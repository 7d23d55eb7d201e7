// Stand-in for Fabric/Crashlytics (crash reporting to a remote service), which no registry here serves:
// nothing is sent anywhere; reports are written to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        Log.i("Fabric", "stand-in started with " + kits.length + " kit(s); reports go to the log");
        return singleton;
    }

    /** The kit of that class given to with(), or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) for (Kit kit : singleton.kits) if (type.isInstance(kit)) return type.cast(kit);
        return null;
    }
}
