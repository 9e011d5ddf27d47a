/*
 * When a location task succeeds, stores the coordinates as strings in PrefsHelper under "latitude"
 * and "logitude".
 */
package app.listeners;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.selrezo.partner.activities.MainActivity;

import app.partner.util.PrefsHelper;

public class LocationSuccessListener implements OnSuccessListener {

    public LocationSuccessListener(MainActivity mainActivity) {
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        // A null result writes nothing, so values stored earlier stay as they were.
        if (location != null) {
            PrefsHelper.INSTANCE.putString("latitude", Double.toString(location.getLatitude()));
            PrefsHelper.INSTANCE.putString("logitude", Double.toString(location.getLongitude()));
        }
    }
}
