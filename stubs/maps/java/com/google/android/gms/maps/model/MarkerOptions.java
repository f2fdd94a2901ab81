/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 */
package com.google.android.gms.maps.model;

/** What addMarker places: a position and a title. */
public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
