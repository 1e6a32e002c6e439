/*
 * getInstance creates one shared instance on its first call. start seeds it with the newest
 * last-known fix of the enabled GPS and network providers, then registers that same instance for
 * updates from each. After that, onLocationChanged overwrites the stored fix, and getLocation
 * returns whatever was stored last.
 */
package com.seldario.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.seldario.utils.Debugger;

/**
 * Keeps the device's last location fix for the feed and the add-prayer screen. Mainactivity starts
 * it once the location permission is granted; until then getLocation() gives null.
 */
public class LocationService implements LocationListener {

    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 100;

    private static LocationService instance;
    private Location location;

    private LocationService() {
    }

    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void start(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked first; a network fix replaces it only when strictly newer, so on equal
        // times the GPS fix stays.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider has its own try, so a failure on GPS, such as a missing permission,
            // still lets the network provider be tried.
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                }
            } catch (Exception e) {
                Debugger.logE("LocationService-->", "" + e.getMessage());
            }
        }
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The latest callback wins, whichever provider sent it; no time comparison is made here.
        this.location = location;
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
