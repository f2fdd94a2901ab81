/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 */
package com.google.android.gms.maps;

/** Called once the GoogleMap of a MapView is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
