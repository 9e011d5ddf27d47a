/*
 * Play services task success listener that ignores the result and only logs "Success" through
 * AppLogger.v.
 */
package app.geofence;

import com.google.android.gms.tasks.OnSuccessListener;

import app.partner.util.AppLogger;

public class SmsSuccessListener implements OnSuccessListener {

    @Override
    public void onSuccess(Object o) {
        AppLogger.v("Success");
    }
}
