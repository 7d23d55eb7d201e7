// Stand-in for the legacy Places SDK (play-services-places), which needs the Google Play services app and
// Google's servers: predictions are made from the typed text, and the place id of one gives that place back.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class PlaceAutocomplete {
    public static final int RESULT_ERROR = 2;

    /** The status an autocomplete page put in its result ("status" extra); a plain error when there is none. */
    public static Status getStatus(Context context, Intent intent) {
        Status status = intent == null ? null : intent.getParcelableExtra("status");
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "place autocomplete is not available");
    }
}
