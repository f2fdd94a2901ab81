/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera. */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this update, from the current camera and the view size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
