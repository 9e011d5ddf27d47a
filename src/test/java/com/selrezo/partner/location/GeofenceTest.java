/*
 * Checks that GeoFencingAddingService registers a fence for the lead given in a GeofencingAdded
 * extra, and that entering the fence runs the receiver's fence-enter path. Fences are read from
 * and triggered through GeofencingClient's static registry. Progress is followed through analytics
 * events tracked under "geofence_partner" and read with Web.tracked. Web.logIn must run first,
 * because it grants the location permissions and sets the mark those reads start from.
 */
package com.selrezo.partner.location;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.models.GeofencingAdded;
import com.selrezo.partner.services.GeoFencingAddingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Set;

import app.partner.util.PrefsHelper;

/** G5 GeoFencingAddingService adds the lead's fence, G6 entering it reaches GeofenceBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * Builds the service with the intent, runs onCreate and then onStartCommand with flags 0 and
     * start id 1, and idles the main looper so the callbacks it posts have run.
     */
    private static void addFence(String leadId, long servicingDate) {
        Intent intent = new Intent(TestApp.context(), GeoFencingAddingService.class)
                .putExtra("geofencingAdded", new GeofencingAdded(leadId, "12.9719", "77.6412", 200L, servicingDate));
        Robolectric.buildService(GeoFencingAddingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedFenceEnteredCallsFenceEnterAndLogsTheEvents() throws Exception {
        Web.logIn(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        addFence("L2001", 1_700_000_000_000L);
        List<Geofence> fences = GeofencingClient.getRegisteredGeofences();
        assertTrue(fences.stream().anyMatch(g -> g.getRequestId().equals("L2001")));
        // The servicingDate is kept in PrefsHelper's map under the lead id as its decimal string,
        // so 1_700_000_000_000L is read back as "1700000000000".
        assertEquals("1700000000000", PrefsHelper.INSTANCE.getMap().get("L2001"));
        // The "added" event is tracked asynchronously after registration succeeds, so the test
        // polls for it.
        TestApp.waitUntil(() -> Web.tracked("geofence_partner").contains("pa_geofence_added"));

        Location at = new Location("gps");
        at.setLatitude(12.9719);
        at.setLongitude(77.6412);
        // The transition is delivered at the fence's own centre, and the registry reports 1 for
        // the single fence entered.
        assertEquals(1, GeofencingClient.triggerTransition(Geofence.GEOFENCE_TRANSITION_ENTER, at, "L2001"));
        // The fence-enter host is a fixed outside host: the request fails and its error path runs.
        TestApp.waitUntil(() -> Web.tracked("geofence_partner").containsAll(List.of("pa_geofence_got_broadcast",
                "pa_fence_enter", "pa_geofence_event_Entered", "pa_fence_enter_error")));
        // An error logged with the fence-enter host shows the request was actually attempted.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && String.valueOf(l.throwable).contains("hs-misc.partnerapp.example")));
    }

    @Test
    public void withoutBackgroundLocationTheAddingFailsAsPermissionMissing() {
        // Only fine location is granted, so the background permission check fails.
        Web.logIn(ACCESS_FINE_LOCATION);
        addFence("L2002", 1_700_000_000_000L);
        // The test waits for exactly two events, so an extra event would make the set comparison
        // below fail.
        TestApp.waitUntil(() -> Web.tracked("geofence_partner").size() == 2);
        assertEquals(Set.of("pa_geofence_permission_missing", "pa_geofence_failed_to_add"), Set.copyOf(Web.tracked("geofence_partner")));
        // Nothing was registered for the lead that failed.
        assertTrue(GeofencingClient.getRegisteredGeofences().stream().noneMatch(g -> g.getRequestId().equals("L2002")));
    }
}
