/*
 * When an earlier location task succeeds, this logs the service's request, callback, client and
 * tracking flag. It then starts fused location updates from those three shared fields of the
 * service, reading the service's state without changing it.
 */
package app.location.listeners;

import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.selrezo.partner.services.LocationUploadService;

import app.partner.util.AppLogger;

import java.util.Objects;

public final class LocationRequestSuccessCallback implements OnSuccessListener {
    public final LocationUploadService service;

    public LocationRequestSuccessCallback(LocationUploadService service) {
        this.service = service;
    }

    @Override // OnSuccessListener
    public final void onSuccess(Object obj) {
        Objects.requireNonNull(service);
        AppLogger.debug("inside requestLocation success " + service.locationRequest + " - " + service.locationCallback + " - " + service.fusedClient + " - " + service.isTracking);
        // Updates are requested only when the client, request and callback are all set. If any of
        // them is null, the success is just logged and nothing is registered.
        if (!(service.fusedClient == null || service.locationRequest == null || service.locationCallback == null)) {
            // Registers the location callback for updates on the current thread's looper
            service.fusedClient.requestLocationUpdates(service.locationRequest, service.locationCallback, Looper.myLooper());
        }
    }
}
