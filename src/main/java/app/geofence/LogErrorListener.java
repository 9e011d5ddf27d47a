/*
 * Play services task failure listener that only passes the exception to AppLogger.logException.
 */
package app.geofence;

import com.google.android.gms.tasks.OnFailureListener;

import app.partner.util.AppLogger;

public class LogErrorListener implements OnFailureListener {

    @Override
    public void onFailure(Exception e) {
        AppLogger.logException(e);
    }
}
