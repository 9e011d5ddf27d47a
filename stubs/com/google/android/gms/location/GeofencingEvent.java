// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofencingEvent, read from the intent that GeofencingClient sends through the app's
// PendingIntent: the transition, the triggering location and the request ids of the geofences.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_ERROR = "gms_error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";
    static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_request_ids";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences;
    private final Location location;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.geofences = geofences;
        this.location = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) {
                // The geofence is looked up when the event is read, not carried in the intent as
                // Play services does, so one removed since firing comes back with only its id
                // kept.
                Geofence g = GeofencingClient.registered(id);
                geofences.add(g != null ? g : new GeofenceRegion(id, 0, 0, 0, Geofence.NEVER_EXPIRE, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences, (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
