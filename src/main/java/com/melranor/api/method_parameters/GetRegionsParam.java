/*
 * The nested Builder fills one instance and returns it from build, so later coordinates calls also
 * change params already built. hasCoordinates checks latitude alone, so a latitude with a null
 * longitude still counts.
 */
package com.melranor.api.method_parameters;

/**
 * Without coordinates the server answers with all regions.
 */
public class GetRegionsParam {
    private String latitude;
    private String longitude;

    public boolean hasCoordinates() {
        return latitude != null;
    }

    public static class Builder {
        private final GetRegionsParam param = new GetRegionsParam();

        public Builder coordinates(String latitude, String longitude) {
            param.latitude = latitude;
            param.longitude = longitude;
            return this;
        }

        public GetRegionsParam build() {
            return param;
        }
    }
}
