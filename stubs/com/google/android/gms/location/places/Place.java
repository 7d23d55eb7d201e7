// Stand-in for the legacy Places SDK (play-services-places), which needs the Google Play services app and
// Google's servers: predictions are made from the typed text, and the place id of one gives that place back.
package com.google.android.gms.location.places;

import java.util.List;

public interface Place {
    int TYPE_GEOCODE = 1007;
    int TYPE_LOCALITY = 1009;
    int TYPE_POLITICAL = 1012;
    int TYPE_STREET_ADDRESS = 1021;

    String getId();

    List<Integer> getPlaceTypes();

    CharSequence getName();

    Place freeze();
}
