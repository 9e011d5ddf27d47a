/*
 * Registers one geofence per start request and records when each lead is due. onStartCommand reads
 * a GeofencingAdded parcel and adds its lead id and servicing date to the map stored under mapKey.
 * It then builds an enter-only fence that never expires and registers it with a PendingIntent
 * aimed at GeofenceBroadcastReceiver. The result reaches GeofenceAddedCallback,
 * GeofenceCancelCallback or GeofenceFailureCallback, each of which is given this service.
 */
package com.selrezo.partner.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.selrezo.partner.models.GeofencingAdded;
import com.selrezo.partner.receivers.GeofenceBroadcastReceiver;

import app.location.listeners.GeofenceAddedCallback;
import app.location.listeners.GeofenceCancelCallback;
import app.location.listeners.GeofenceFailureCallback;
import app.partner.util.PrefsHelper;

import java.util.HashMap;

/**
 * Adds an enter geofence around the lead given in the "geofencingAdded" extra. The fence's request
 * id is the lead id, and the lead's servicing date is kept under that id in the "mapKey" map, which
 * GeofenceBroadcastReceiver sends with the fence-enter call.
 */
public class GeoFencingAddingService extends Service {

    /**
     * Rebuilt on every start, so it holds only the partnerId and leadId of the latest request.
     */
    public HashMap<String, String> params = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is required. Without the parcel, the calls on it below throw.
        GeofencingAdded geofencingAdded = intent.getParcelableExtra("geofencingAdded");
        params = new HashMap<>();
        params.put("partnerId", PrefsHelper.INSTANCE.getPartnerId());
        params.put("leadId", geofencingAdded.getLeadId());
        // The whole map is read, updated and written back, so adding the same lead again just
        // overwrites its date.
        HashMap<String, String> geofenceMap = PrefsHelper.INSTANCE.getMap();
        geofenceMap.put(geofencingAdded.getLeadId(), String.valueOf(geofencingAdded.getServicingDate()));
        PrefsHelper.INSTANCE.putObject("mapKey", geofenceMap);
        // Latitude and longitude arrive as strings and are parsed here. A blank or non-numeric
        // value throws NumberFormatException before the fence is registered.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(geofencingAdded.getLeadId())
                .setCircularRegion(Double.parseDouble(geofencingAdded.getLat()), Double.parseDouble(geofencingAdded.getLng()), geofencingAdded.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
        // INITIAL_TRIGGER_ENTER fires at once if the device is already inside the circle when the
        // fence is added.
        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
        // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse one PendingIntent.
        // FLAG_MUTABLE lets Play services add the geofencing event extras to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        LocationServices.getGeofencingClient(this).addGeofences(geofencingRequest, pendingIntent)
                .addOnSuccessListener(new GeofenceAddedCallback(this))
                .addOnCanceledListener(new GeofenceCancelCallback(this))
                .addOnFailureListener(new GeofenceFailureCallback(this));
        // Not sticky, so a killed process does not replay the request.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
