package com.melranor.api.serializable_items.regions;

/**
 * The chosen delivery place sent with delivery method and order requests: {"placeId", "placeType"}.
 */
public class LocationParam {
    private final String placeId;
    private final PlaceType placeType;

    public LocationParam(String placeId, PlaceType placeType) {
        this.placeId = placeId;
        this.placeType = placeType;
    }
}
