/*
 * Copies recognised settings from a database snapshot into PrefsHelper, matching keys
 * case-insensitively. Top-level keys cover call masking and in-app updates. Children under
 * partnerApp supply the slow-connection banner text, the signal value and the vibration config.
 * Keys that match none of these are skipped.
 */
package app.listeners;

import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.models.VibrationModel;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class RemoteConfigListener implements ValueEventListener {
    public final MainActivity activity;

    public RemoteConfigListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A cancelled read only logs the error; stored preferences keep their earlier values.
        AppLogger.logError(error.toException());

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppLogger.logDebug("onDataChange: " + dataSnapshot);
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            if ("call_masking_partner".equalsIgnoreCase(data.getKey())) {
                // Stored under the same key name it was read from.
                boolean isPartnerMaskingEnabled = data.getValue(Boolean.class).booleanValue();
                PrefsHelper.INSTANCE.putBoolean("call_masking_partner", isPartnerMaskingEnabled);
            } else if ("partnerApp".equalsIgnoreCase(data.getKey())) {
                for (DataSnapshot appSetting : data.getChildren()) {
                    if ("slow_connection_banner_text".equalsIgnoreCase(appSetting.getKey())) {
                        String errMsg = appSetting.getValue(String.class);
                        PrefsHelper.INSTANCE.putString("slow_connection_banner_text", errMsg);
                    } else if ("slow_connection_signal_value".equalsIgnoreCase(appSetting.getKey())) {
                        // String.valueOf takes any stored type, so a number is kept as its text
                        // form, and a missing value becomes "null".
                        String signalVal = String.valueOf(appSetting.getValue());
                        PrefsHelper.INSTANCE.putString("slow_connection_signal_value", signalVal);
                    }else if("vibrationConfig".equalsIgnoreCase(appSetting.getKey())) {
                        // Mapping to VibrationModel can throw when the stored shape does not fit.
                        // The catch lets the loop go on to the remaining settings.
                        try {
                            VibrationModel vibrationModel = appSetting.getValue(VibrationModel.class);
                            PrefsHelper.INSTANCE.putObject("pref_enable_vibration", vibrationModel);
                        }catch (Exception e){
                            // a malformed vibration config is ignored
                        }

                    }
                }
            } else if ("inAppUpdate".equalsIgnoreCase(data.getKey())) {
                Boolean value = data.getValue(Boolean.class);
                System.out.println("dcba " + value);
                // Update checks start only for an explicit true; a missing or false value does
                // nothing.
                if (value != null && value.booleanValue()) {
                    this.activity.checkForUpdateAvailability();
                    this.activity.monitorUpdateProgress();
                }
            }
        }
    }
}
