// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// SettingsClient. The settings are read from the platform LocationManager: a high-accuracy
// request needs GPS, the others GPS or network. When they are off the task fails with an
// ApiException of status RESOLUTION_REQUIRED (no resolution dialog is offered here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest r : request.requests) {
            if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps : !gps && !network) {
                // A plain ApiException, not the ResolvableApiException that Play services gives,
                // so casting it to show the resolution dialog fails here.
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                        "Location settings are not satisfied")));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
