// Stand-in for SafetyNet reCAPTCHA (play-services-safetynet), which needs the Google Play services app and
// Google's servers: the check passes at once with a token made on the device.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
