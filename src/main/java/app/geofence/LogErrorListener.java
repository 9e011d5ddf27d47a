package app.geofence;

import f.f.a.b.m.d_2;
import app.partner.util.AppLogger;

/**
 * Logs the exception and does nothing else.
 */
public class LogErrorListener implements d_2 {

    @Override
    public void a(Exception e) {
        AppLogger.P(e);
    }
}
