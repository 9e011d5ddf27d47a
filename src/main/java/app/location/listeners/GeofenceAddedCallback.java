/*
 * Records an analytics event under the "geofence_partner" category when the geofence-adding task
 * succeeds, tagged with the service's params; the task's result object is ignored.
 */
package app.location.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.selrezo.partner.services.GeoFencingAddingService;

import app.partner.util.AppUtils;

public final class GeofenceAddedCallback implements OnSuccessListener {

    public final GeoFencingAddingService service;

    public GeofenceAddedCallback(GeoFencingAddingService service) {
        this.service = service;
    }

    @Override // OnSuccessListener
    public final void onSuccess(Object obj) {
        AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_added", service.params);
    }
}
