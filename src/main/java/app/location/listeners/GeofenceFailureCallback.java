/*
 * Turns a failed geofence-adding task into analytics events. The exception message is scanned for
 * numeric codes to pick at most one specific event, and for any non-empty message a general
 * failure event follows it.
 */
package app.location.listeners;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.selrezo.partner.services.GeoFencingAddingService;

import app.partner.util.AppUtils;

import java.util.Objects;

public final class GeofenceFailureCallback implements OnFailureListener {
    public final GeoFencingAddingService service;

    public GeofenceFailureCallback(GeoFencingAddingService service) {
        this.service = service;
    }

    @Override // OnFailureListener
    public final void onFailure(Exception exc) {
        Objects.requireNonNull(service);
        String message = exc.getMessage();
        // A null or empty message sends nothing at all, not even the general failure event.
        if (!TextUtils.isEmpty(message)) {
            // Codes are matched as substrings in a fixed order: "1000" or "1004" beats "1005",
            // which beats "1001". A message holding none of them gets only the general event
            // below.
            if (!message.contains("1000") && !message.contains("1004")) {
                if (message.contains("1005")) {
                    AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_frequent_requests", service.params);
                } else if (message.contains("1001")) {
                    AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_exceeded_limit", service.params);
                }
            } else {
                AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_permission_missing", service.params);
            }
            AppUtils.INSTANCE.trackEvent("geofence_partner", "pa_geofence_failed_to_add", service.params);
        }
    }
}
