package app.location.listeners;

import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.selrezo.partner.services.LocationUploadService;

import app.partner.util.AppLogger;

import java.util.Objects;

/**
 * When the location request succeeds, this registers the service's locationCallback for updates,
 * provided the client, request and callback are all set.
 */
public final class LocationRequestSuccessCallback implements OnSuccessListener {
    public final LocationUploadService service;

    public LocationRequestSuccessCallback(LocationUploadService service) {
        this.service = service;
    }

    @Override // OnSuccessListener
    public final void onSuccess(Object obj) {
        LocationUploadService locationUploadService = this.service;
        Objects.requireNonNull(locationUploadService);
        AppLogger.debug("inside requestLocation success " + locationUploadService.locationRequest + " - " + locationUploadService.locationCallback + " - " + locationUploadService.fusedClient + " - " + locationUploadService.isTracking);
        // If any of the three is null, the success is only logged and no updates are registered.
        if (!(locationUploadService.fusedClient == null || locationUploadService.locationRequest == null || locationUploadService.locationCallback == null)) {
            // Registers the location callback for updates on the current thread's looper
            FusedLocationProviderClient client = locationUploadService.fusedClient;
            LocationRequest locationRequest = locationUploadService.locationRequest;
            LocationCallback callback = locationUploadService.locationCallback;
            client.requestLocationUpdates(locationRequest, callback, Looper.myLooper());
        }
    }
}
