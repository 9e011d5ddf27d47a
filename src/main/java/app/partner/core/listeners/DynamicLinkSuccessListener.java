/*
 * Called when the dynamic-link task succeeds; linkData may be null when no link is pending, which
 * does not matter here since it is never read.
 */
package app.partner.core.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.selrezo.partner.activities.SplashActivity;

/**
 * The splash's dynamic-link lookup finished. The link data is not read: the splash goes on to the
 * next screen either way.
 */
public final class DynamicLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {
    public final SplashActivity activity;

    public DynamicLinkSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(PendingDynamicLinkData linkData) {
        // The same step DynamicLinkFailureListener takes, so success and failure both end the
        // splash.
        SplashActivity.openNextScreen(activity);
    }
}
