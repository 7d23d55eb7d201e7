// Stand-in for the legacy Places SDK (play-services-places), which needs the Google Play services app and
// Google's servers: predictions are made from the typed text, and the place id of one gives that place back.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GeoDataClient {
    GeoDataClient() {
    }

    /** One prediction: the typed text (trimmed) as a place of the filter's type; none for blank text. Bounds are not used. */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String text = query == null ? "" : query.trim();
        if (!text.isEmpty()) predictions.add(new TypedPlace(text, filter == null ? AutocompleteFilter.TYPE_FILTER_NONE : filter.getTypeFilter()));
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    /** The places of ids made by this stand-in; fails when any id is not one of them. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String id : placeIds) {
            TypedPlace place = TypedPlace.fromId(id);
            if (place == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "unknown place id " + id)));
            places.add(place);
        }
        return Tasks.forResult(new PlaceBufferResponse(places));
    }
}
