/*
 * Handles each fused location result for the upload service. It reports mock locations, drops
 * empty results, marks the service as tracking, uploads the latest fix during working hours and
 * then asks the service to stop updates.
 */
package app.location.listeners;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.selrezo.partner.services.LocationUploadService;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

import java.util.HashMap;

public class LocationUpdateCallback extends LocationCallback {
    public final LocationUploadService service;

    public LocationUpdateCallback(LocationUploadService service) {
        this.service = service;
    }

    @Override // LocationCallback
    public void onLocationResult(LocationResult locationResult) {
        try {
            AppLogger.debug("inside onLocationResult start isLocationReceived : " + this.service.isTracking);
            // A mock location is only reported, not rejected, so processing continues and the fix
            // may still be uploaded.
            if (locationResult != null && locationResult.getLastLocation() != null && locationResult.getLastLocation().isFromMockProvider()) {
                AppLogger.logException(new Exception("Mock Location Received"));
                AppUtils.INSTANCE.trackEvent("LOCATION", "LOCATION_IS_MOCK", new HashMap());
            }
            // A null result or a missing last location ends the handler early, so tracking is not
            // set and stopLocationUpdates is not called.
            if (locationResult == null || locationResult.getLastLocation() == null) {
                AppLogger.logException(new Exception("LocationCallback is null"));
                AppUtils.INSTANCE.trackEvent("LOCATION", "LOCATION_IS_NULL", new HashMap());
                return;
            }
            AppLogger.debug("onLocationResult getLastLocation " + locationResult.getLastLocation().getLatitude() + "," + locationResult.getLastLocation().getLongitude());
            // This is set before the working-hours check, so a fix received outside working hours
            // still counts as tracked.
            this.service.isTracking = true;
            if (AppUtils.INSTANCE.isWithinWorkingHours()) {
                LocationUploadService.sendParamsToFirebase(this.service, LocationUploadService.buildParams(this.service, locationResult.getLastLocation()));
            }
            AppLogger.debug("inside onLocationResult end");
            // This runs whether or not the upload happened.
            this.service.stopLocationUpdates();
        } catch (Exception e) {
            // Any exception, including one from the upload or the stop call, is logged and
            // swallowed so that it never leaves the callback.
            AppLogger.logException(e);
        }
    }
}
