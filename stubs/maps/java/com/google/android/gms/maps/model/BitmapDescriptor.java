/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 */
package com.google.android.gms.maps.model;

/** A marker's look; the stand-in draws each marker as a dot of this hue. */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
