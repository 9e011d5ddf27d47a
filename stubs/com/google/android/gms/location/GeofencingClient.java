// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofencingClient. Play services watches the device's position and fires the app's
// PendingIntent on a transition; here the added geofences are kept (by request id, up to 100, with
// their PendingIntent and expiry), and a test fires a transition with triggerTransition(...),
// which sends the registered PendingIntent the way Play services does (GeofencingEvent reads it);
// the request's initial trigger is not evaluated (no transition fires on its own).
// Adding needs the fine (and, from Android 10, background) location permission, else the task
// fails with status 1004, as GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    private static final int GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION = 1004;
    private static final int MAX_GEOFENCES = 100;

    /**
     * Kept in this process only, so a new process starts with none, whereas Play services keeps an
     * app's geofences after the app's process dies.
     */
    private static final Map<String, Registered> REGISTERED = new LinkedHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        boolean permitted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (!permitted) {
            return Tasks.forException(new ApiException(new Status(GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION,
                    "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION")));
        }
        synchronized (REGISTERED) {
            removeExpired();
            int added = 0;
            for (Geofence g : request.getGeofences()) {
                if (!REGISTERED.containsKey(g.getRequestId())) added++;
            }
            if (REGISTERED.size() + added > MAX_GEOFENCES) {
                return Tasks.forException(new ApiException(new Status(GEOFENCE_TOO_MANY_GEOFENCES,
                        "GEOFENCE_TOO_MANY_GEOFENCES")));
            }
            for (Geofence g : request.getGeofences()) {
                REGISTERED.put(g.getRequestId(), new Registered((GeofenceRegion) g, pendingIntent, context));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (REGISTERED) {
            REGISTERED.keySet().removeAll(requestIds);
        }
        return Tasks.forResult(null);
    }

    /** The geofences the app has added and not removed, that have not expired (stand-in, for tests). */
    public static List<Geofence> getRegisteredGeofences() {
        synchronized (REGISTERED) {
            removeExpired();
            List<Geofence> list = new ArrayList<>();
            for (Registered r : REGISTERED.values()) list.add(r.geofence);
            return list;
        }
    }

    /**
     * Fires a transition (Geofence.GEOFENCE_TRANSITION_*) of the given registered geofences at the
     * location, through the PendingIntent each was added with; geofences that do not ask for this
     * transition are skipped (stand-in, for tests). Returns how many geofences were reported.
     */
    public static int triggerTransition(int transition, Location location, String... requestIds)
            throws PendingIntent.CanceledException {
        Map<PendingIntent, ArrayList<String>> byIntent = new LinkedHashMap<>();
        Map<PendingIntent, Context> contexts = new LinkedHashMap<>();
        int count = 0;
        synchronized (REGISTERED) {
            removeExpired();
            for (String id : Arrays.asList(requestIds)) {
                Registered r = REGISTERED.get(id);
                if (r == null || (r.geofence.transitionTypes & transition) == 0) continue;
                if (!byIntent.containsKey(r.pendingIntent)) byIntent.put(r.pendingIntent, new ArrayList<String>());
                byIntent.get(r.pendingIntent).add(id);
                contexts.put(r.pendingIntent, r.context);
                count++;
            }
        }
        for (Map.Entry<PendingIntent, ArrayList<String>> e : byIntent.entrySet()) {
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_LOCATION, location)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, e.getValue());
            e.getKey().send(contexts.get(e.getKey()), 0, fillIn);
        }
        return count;
    }

    static Geofence registered(String requestId) {
        synchronized (REGISTERED) {
            Registered r = REGISTERED.get(requestId);
            return r == null ? null : r.geofence;
        }
    }

    private static void removeExpired() {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Registered> it = REGISTERED.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt < now) it.remove();
        }
    }

    private static final class Registered {
        final GeofenceRegion geofence;
        final PendingIntent pendingIntent;
        final Context context;
        final long expiresAt;

        Registered(GeofenceRegion geofence, PendingIntent pendingIntent, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
            expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }
}
