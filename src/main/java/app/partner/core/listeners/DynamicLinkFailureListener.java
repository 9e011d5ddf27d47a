/*
 * Called when the dynamic-link task fails. It logs the exception with its stack trace, then takes
 * the same next-screen step the success listener takes, so both outcomes leave the splash the same
 * way.
 */
package app.partner.core.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.selrezo.partner.activities.SplashActivity;

import app.partner.util.AppLogger;

/**
 * The dynamic-link lookup failed: the failure is logged and the splash goes on to the next screen.
 */
public final class DynamicLinkFailureListener implements OnFailureListener {
    public final SplashActivity activity;

    public DynamicLinkFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        AppLogger.logException(e);
        SplashActivity.openNextScreen(activity);
    }
}
