package app.listeners;

import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.models.VibrationModel;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import f.f.b.m.a$a;
import f.f.b.m.a$a$a;

/**
 * Copies settings from the snapshot's children into preferences. Keys are matched
 * case-insensitively, and unknown keys are ignored.
 */
public class RemoteConfigListener implements f.f.b.m.p {
    public final MainActivity activity;

    public RemoteConfigListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void a(f.f.b.m.b error) {
        // A failed read is only logged. Previously stored values stay as they were.
        AppLogger.logError(error.b());

    }

    @Override
    public void b(f.f.b.m.a dataSnapshot) {
        AppLogger.logDebug("onDataChange: " + dataSnapshot);
        a$a children = (a$a) dataSnapshot.b();
        a$a$a it = new a$a$a(children);
        while (it.hasNext()) {
            f.f.b.m.a data = (f.f.b.m.a) it.next();
            if ("call_masking_partner".equalsIgnoreCase(data.c())) {
                boolean isPartnerMaskingEnabled = f.f.b.m.t.y0.o.a.b(data.a_4.d.getValue(), Boolean.class).booleanValue();
                PrefsHelper.INSTANCE.putBoolean("call_masking_partner", isPartnerMaskingEnabled);
            } else if ("partnerApp".equalsIgnoreCase(data.c())) {
                a$a partnerChildren = (a$a) data.b();
                a$a$a iterator = new a$a$a(partnerChildren);
                while (iterator.hasNext()) {
                    f.f.b.m.a exotelBannerText = (f.f.b.m.a) iterator.next();
                    if ("slow_connection_banner_text".equalsIgnoreCase(exotelBannerText.c())) {
                        String errMsg = f.f.b.m.t.y0.o.a.b(exotelBannerText.a_4.d.getValue(), String.class);
                        PrefsHelper.INSTANCE.putString("slow_connection_banner_text", errMsg);
                    } else if ("slow_connection_signal_value".equalsIgnoreCase(exotelBannerText.c())) {
                        String signalVal = String.valueOf(exotelBannerText.d());
                        PrefsHelper.INSTANCE.putString("slow_connection_signal_value", signalVal);
                    }else if("vibrationConfig".equalsIgnoreCase(exotelBannerText.c())) {
                        try {
                            VibrationModel vibrationModel = f.f.b.m.t.y0.o.a.b(exotelBannerText.a_4.d.getValue(), VibrationModel.class);
                            PrefsHelper.INSTANCE.putObject("pref_enable_vibration", vibrationModel);
                        }catch (Exception e){
                            // a malformed vibration config is ignored
                        }

                    }
                }
            } else if ("inAppUpdate".equalsIgnoreCase(data.c())) {
                Boolean value = f.f.b.m.t.y0.o.a.b(data.a_4.d.getValue(), Boolean.class);
                System.out.println("dcba " + value);
                // Only an explicit true starts the update check. A missing or false value does
                // nothing.
                if (value != null && value.booleanValue()) {
                    this.activity.checkForUpdateAvailability();
                    this.activity.monitorUpdateProgress();
                }
            }
        }
    }
}
