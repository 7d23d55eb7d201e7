// Stand-in for the legacy Places SDK (play-services-places), which needs the Google Play services app and
// Google's servers: predictions are made from the typed text, and the place id of one gives that place back.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    AutocompletePrediction freeze();
}
