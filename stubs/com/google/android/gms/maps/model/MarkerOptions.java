// Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app and a map
// renderer that this host lacks: no map is drawn; the map object keeps its markers, camera and listeners.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
