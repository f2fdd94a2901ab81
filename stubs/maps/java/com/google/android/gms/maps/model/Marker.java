/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/** A marker on a map: its position, title and look; a change redraws the map view. */
public final class Marker {

    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final View view;
    private final List<Marker> onMap;

    public Marker(MarkerOptions options, View view, List<Marker> onMap) {
        this.position = options.position;
        this.title = options.title;
        this.view = view;
        this.onMap = onMap;
    }

    /** Takes the marker off its map. */
    public void remove() {
        onMap.remove(this);
        view.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    /** Null until setIcon; the map then draws the default red. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.invalidate();
    }
}
