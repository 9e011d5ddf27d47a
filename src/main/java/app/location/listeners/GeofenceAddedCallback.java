package app.location.listeners;

import com.selrezo.partner.services.GeoFencingAddingService;

import app.partner.util.AppUtils;

public final class GeofenceAddedCallback implements f.f.a.b.m.e_2 {

    public final GeoFencingAddingService service;

    public GeofenceAddedCallback(GeoFencingAddingService service) {
        this.service = service;
    }

    /**
     * Records a successful geofence addition under geofence_partner, along with the service's
     * params.
     */
    @Override // f.f.a.b.m.e_2
    public final void b(Object obj) {
        GeoFencingAddingService service = this.service;
        String tag = AppUtils.TAG;
        AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_added", service.params);
    }
}
