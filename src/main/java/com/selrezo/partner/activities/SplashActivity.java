/*
 * Splash screen that registers the messaging token and then asks Firebase Dynamic Links whether
 * the launching intent carries a link. The success and failure listeners receive this activity and
 * can call openNextScreen, which moves on after a 500 ms delay through OpenNextScreenRunnable. If
 * starting the link lookup throws, the same delayed move is scheduled directly, so the splash
 * still leaves even without a listener callback.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.selrezo.partner.R;

import app.partner.core.listeners.DynamicLinkFailureListener;
import app.partner.core.listeners.DynamicLinkSuccessListener;
import app.partner.core.listeners.OpenNextScreenRunnable;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

public class SplashActivity extends AppCompatActivity {
    public static final String CLASS_NAME = SplashActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppUtils.INSTANCE.registerFcmToken(this);

        try {
            // The listeners are registered with this activity as their scope, so the Tasks API
            // removes them when the activity stops.
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new DynamicLinkSuccessListener(this))
                    .addOnFailureListener(this, new DynamicLinkFailureListener(this));
        } catch (Exception e) {
            AppLogger.logException(e);
            try {
                new Handler().postDelayed(new OpenNextScreenRunnable(this), 500);
            } catch (Exception e2) {
                AppLogger.logException(e2);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Static so the link listeners can call it with the activity they hold. The Handler binds to
     * the calling thread's looper, and any failure to post is only logged.
     */
    public static void openNextScreen(SplashActivity activity) {
        try {
            new Handler().postDelayed(new OpenNextScreenRunnable(activity), 500);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
