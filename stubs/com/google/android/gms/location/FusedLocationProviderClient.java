// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// FusedLocationProviderClient. Google Play services fuses the device's providers; here the
// locations come from the platform LocationManager (every enabled provider but "passive"), which
// Robolectric lets a test set. A missing location permission fails the task with the
// SecurityException that LocationManager throws.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Active requests of the whole app, as Play services keeps them, by callback. */
    private static final Map<LocationCallback, LocationListener> ACTIVE = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix arrives alone, from whichever provider sent it, where Play services
                // delivers one fused location stream.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // The fastest interval is passed as the platform's minimum time, so updates
                    // may arrive that often; Play services aims at the interval and goes faster
                    // only to share fixes from other requests.
                    locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (ACTIVE) {
            ACTIVE.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (ACTIVE) {
            listener = ACTIVE.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
