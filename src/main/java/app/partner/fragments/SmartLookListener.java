/*
 * Receives the one-time read of the smartLook node that GetStartedFragment starts. It converts the
 * value to a SmartLook object and stores that object's Gson JSON under "smart_look_data" through
 * PrefsHelper. The fragment passed to the constructor is not kept.
 */
package app.partner.fragments;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selrezo.partner.models.SmartLook;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

public class SmartLookListener implements ValueEventListener {

    public SmartLookListener(GetStartedFragment fragment) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
        AppLogger.logError(error.toException());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AppLogger.logDebug("onDataChange: "+snapshot);
        // The key check passes for the partnerApp/smartLook reference. A null or undeserializable
        // value stores nothing and leaves any earlier saved data in place.
        if ("smartLook".equalsIgnoreCase(snapshot.getKey())) {
            try {
                SmartLook smartLook = snapshot.getValue(SmartLook.class);
                if (smartLook != null) {
                    PrefsHelper.INSTANCE.putString("smart_look_data", new Gson().toJson(smartLook));
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    }
}
