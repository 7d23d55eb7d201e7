// Stand-in for the Google Maps SDK (play-services-maps), which needs the Google Play services app and a map
// renderer that this host lacks: no map is drawn; the map object keeps its markers, camera and listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    /** Made by MapView; the view gives the size for camera moves. */
    GoogleMap(View view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera at once; the idle listener hears of it from the main looper, as after a real move. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.move.apply(cameraPosition, view.getWidth(), view.getHeight());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // Stand-in only (no map is drawn to tap on): what the map holds, and taps on it.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap on the marker: its listener, then (unless the listener returns true) centring and its info window. */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** A tap on the map at that point. */
    public void clickMap(LatLng point) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }
}
