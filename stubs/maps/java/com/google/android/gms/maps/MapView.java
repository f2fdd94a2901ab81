/*
 * Stand-in for the Google Maps Android API, which can't be had here: only what the app calls.
 * It draws no tiles: a solid background (one colour per map type) with each marker as a dot.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final int COLOR_NORMAL = Color.rgb(0xE8, 0xE4, 0xD8);
    private static final int COLOR_SATELLITE = Color.rgb(0x2F, 0x4F, 0x3A);

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // The stand-in keeps no state across the lifecycle, so these have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Hands the map to the callback later, on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? COLOR_SATELLITE : COLOR_NORMAL);
        CameraPosition camera = map.getCameraPosition();
        double d = GoogleMap.degreesPerPixel(camera.zoom);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers()) {
            float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - camera.target.longitude) / d);
            float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - camera.target.latitude) / d);
            float hue = marker.getIcon() == null ? 0 : marker.getIcon().getHue();
            paint.setColor(Color.HSVToColor(new float[] {hue, 1, 0.9f}));
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    /** A tap (the finger lifted) reports its position to the map-click listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.click(event.getX(), event.getY());
        }
        return true;
    }
}
