/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes the camera updates the app uses. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, current.zoom + amount);
            }
        };
    }

    /**
     * Centres on the bounds and takes the largest zoom at which they fit in the view, less
     * padding pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                int w = Math.max(width - 2 * padding, 1);
                int h = Math.max(height - 2 * padding, 1);
                double degreesPerPixel = Math.max(lonSpan / w, latSpan / h);
                float zoom = GoogleMap.MAX_ZOOM;
                if (degreesPerPixel > 0) {
                    zoom = (float) (Math.log(360 / (256 * degreesPerPixel)) / Math.log(2));
                }
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}
