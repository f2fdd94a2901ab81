/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 * It keeps the map type, the camera, the markers and the listeners; its MapView draws them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final MapView view;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    /** Applies the update, keeps the zoom within the map's limits and tells the move listener. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom);
        view.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view, markers);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers added so far, oldest first (the stand-in's own, for tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /** Degrees of longitude (and of latitude, in this flat projection) per pixel at the zoom. */
    static double degreesPerPixel(float zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    /** The position under pixel (x, y) of the view, around the camera target. */
    LatLng fromScreen(float x, float y) {
        double d = degreesPerPixel(camera.zoom);
        return new LatLng(camera.target.latitude - (y - view.getHeight() / 2f) * d,
                camera.target.longitude + (x - view.getWidth() / 2f) * d);
    }

    void click(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    List<Marker> markers() {
        return markers;
    }
}
