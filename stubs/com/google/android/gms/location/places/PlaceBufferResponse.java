// Stand-in for the legacy Places SDK (play-services-places), which needs the Google Play services app and
// Google's servers: predictions are made from the typed text, and the place id of one gives that place back.
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlaceBufferResponse extends AbstractDataBuffer<Place> {
    PlaceBufferResponse(List<Place> places) {
        super(places);
    }
}
