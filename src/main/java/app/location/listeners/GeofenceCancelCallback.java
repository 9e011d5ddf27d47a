package app.location.listeners;

import com.selrezo.partner.services.GeoFencingAddingService;

import app.partner.util.AppUtils;

public final class GeofenceCancelCallback implements f.f.a.b.m.b {
    public final GeoFencingAddingService service;

    public GeofenceCancelCallback(GeoFencingAddingService service) {
        this.service = service;
    }

    /**
     * Records a cancelled geofence addition under geofence_partner, along with the service's
     * params.
     */
    @Override // f.f.a.b.m.b
    public final void c() {
        GeoFencingAddingService service = this.service;
        String tag = AppUtils.TAG;
        AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_addition_cancelled", service.params);
    }
}
