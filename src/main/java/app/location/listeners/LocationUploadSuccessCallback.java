/*
 * Success listener for the location upload that writes a debug line. It keeps the upload service
 * it was built with and throws on each call if that reference is null.
 */
package app.location.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.selrezo.partner.services.LocationUploadService;

import app.partner.util.AppLogger;

import java.util.Objects;

public final class LocationUploadSuccessCallback implements OnSuccessListener {

    public final LocationUploadService service;
    public LocationUploadSuccessCallback(LocationUploadService service) {
        this.service = service;
    }

    /**
     * This only logs the success of sendParamsToFirebase; nothing from the result is used.
     */
    @Override
    public final void onSuccess(Object obj) {
        Objects.requireNonNull(service);
        AppLogger.debug("sendParamsToFirebase: onSuccess");
    }
}
