/*
 * Gets a high-accuracy fix on each start and writes it to Firebase Realtime Database.
 * onStartCommand creates the client, the request and a LocationUpdateCallback, then checks the
 * location settings. Only a successful check reaches LocationRequestSuccessCallback. The static
 * helpers take the service, so callbacks can build the upload map from a Location and write it.
 * stopLocationUpdates removes the same callback object that was registered through fusedClient.
 */
package com.selrezo.partner.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.selrezo.partner.app.AppController;

import app.location.listeners.LocationRequestSuccessCallback;
import app.location.listeners.LocationUpdateCallback;
import app.location.listeners.LocationUploadSuccessCallback;
import app.partner.util.PrefsHelper;

import java.util.HashMap;

/**
 * Started by the location tracking alarm every 2 minutes. Each start checks the location settings,
 * then asks for updates; LocationUpdateCallback uploads the first fix under
 * partnerApp/partnerLocation/<partnerId> in the Firebase Realtime Database and stops the updates.
 */
public class LocationUploadService extends Service {

    public FusedLocationProviderClient fusedClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    /**
     * Reset to false at the start of every run.
     */
    public boolean isTracking;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isTracking = false;
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 10000 ms between updates for as long as updates are requested.
        locationRequest.setInterval(10000L);
        // Kept in a field because removeLocationUpdates needs the same instance that was
        // registered.
        locationCallback = new LocationUpdateCallback(this);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
        // Only a success listener is attached, so when the settings cannot satisfy the request, no
        // updates are asked for.
        LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest)
                .addOnSuccessListener(new LocationRequestSuccessCallback(this));
        return START_NOT_STICKY;
    }

    /**
     * Every value is stored as a string. time is the fix's time in milliseconds since the epoch,
     * as Location.getTime returns it.
     */
    public static HashMap<String, String> buildParams(LocationUploadService service, Location location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("partnerId", PrefsHelper.INSTANCE.getPartnerId());
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("time", String.valueOf(location.getTime()));
        return params;
    }

    public static void sendParamsToFirebase(LocationUploadService service, HashMap<String, String> params) {
        // setValue replaces the whole node, so partnerApp/partnerLocation/<partnerId> always holds
        // only the latest fix for that partner.
        AppController.instance.firebaseDatabase.getReference("partnerApp").child("partnerLocation").child(params.get("partnerId"))
                .setValue(params)
                .addOnSuccessListener(new LocationUploadSuccessCallback(service));
    }

    public void stopLocationUpdates() {
        // Works only with locationCallback, the same object created in onStartCommand and used
        // when updates were requested.
        fusedClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
