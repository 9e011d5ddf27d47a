package app.geofence;

import f.f.a.b.m.e_2;
import app.partner.util.AppLogger;

/**
 * Only logs success; the result object passed in is not read.
 */
public class SmsSuccessListener implements e_2 {

    @Override
    public void b(Object o) {
        AppLogger.v("Success");
    }
}
