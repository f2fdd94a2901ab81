package com.elrono.book.global;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position, from the GPS and network providers of PageList.mainActivity. A fix that
 * moved refreshes the open map through ThreadMainExecute.
 */
public class LocationHelper implements LocationListener {

    private LocationManager locationManager;
    private MyLocation lastLocation;
    // Period asked for while the permission was missing; GetBestLocation registers it once granted.
    private int waitingSeconds = 0;

    public LocationHelper() {
        locationManager = (LocationManager) PageList.mainActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the last fix received and the providers' last known positions. Null while
     * there is none or the permission is missing.
     */
    public MyLocation GetBestLocation() {
        if (!isPermission()) return null;
        if (waitingSeconds > 0) register(waitingSeconds);
        MyLocation best = lastLocation;
        for (String provider : providers()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = new MyLocation(location);
            }
        }
        return best;
    }

    public void askPemission() {
        ActivityCompat.requestPermissions(PageList.mainActivity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constant.PERMISSION_LOCATION_CODE);
    }

    /**
     * Asks for a fix every seconds. A new call replaces the period.
     */
    public void register(int seconds) {
        if (!isPermission()) {
            waitingSeconds = seconds;
            return;
        }
        waitingSeconds = 0;
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, seconds * 1000L, 0, this);
        }
    }

    public void unregister() {
        waitingSeconds = 0;
        locationManager.removeUpdates(this);
    }

    private boolean isPermission() {
        return ContextCompat.checkSelfPermission(PageList.mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        List<String> all = locationManager.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER)) providers.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    @Override
    public void onLocationChanged(Location location) {
        MyLocation last = lastLocation;
        lastLocation = new MyLocation(location);
        if (last == null || Constant.isPositionChange(last.getLatitude(), last.getLongitude(),
                location.getLatitude(), location.getLongitude())) {
            new ThreadMainExecute().execute("REFRESH_USER_LOCATION");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
