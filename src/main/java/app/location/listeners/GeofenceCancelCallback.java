/*
 * Records an analytics event under the "geofence_partner" category when the geofence-adding task
 * is cancelled, tagged with the service's params, so cancellations are counted apart from
 * failures.
 */
package app.location.listeners;

import com.google.android.gms.tasks.OnCanceledListener;
import com.selrezo.partner.services.GeoFencingAddingService;

import app.partner.util.AppUtils;

public final class GeofenceCancelCallback implements OnCanceledListener {
    public final GeoFencingAddingService service;

    public GeofenceCancelCallback(GeoFencingAddingService service) {
        this.service = service;
    }

    @Override // OnCanceledListener
    public final void onCanceled() {
        AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_addition_cancelled", service.params);
    }
}
