/*
 * Picks the first screen after the splash from stored preferences and starts it.
 */
package app.partner.core.listeners;

import android.content.Intent;

import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.PartnerInstructionsActivity;
import com.selrezo.partner.activities.PartnerInstructionsVideoActivity;
import com.selrezo.partner.activities.SplashActivity;

import app.partner.util.PrefsHelper;

/**
 * Leaves the splash. Without a stored partnerId the get-started screen opens. A logged-in partner
 * with pending instructions ("PDF:<url>" or "MP4:<url>" under partnerInstructionsFileInfo, saved
 * by the push service) sees them first; the instruction screens read the link from that key
 * themselves. Otherwise MainActivity opens.
 */
public final class OpenNextScreenRunnable implements Runnable {
    public final SplashActivity activity;

    public OpenNextScreenRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent intent;
        // Only a null partnerId sends the user to get-started; an empty string counts as logged
        // in.
        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            intent = new Intent(activity, GetStartedActivity.class);
        } else {
            // The empty default means no pending instructions and falls through to MainActivity;
            // the prefixes are case-sensitive, so "pdf:" also opens MainActivity.
            String fileInfo = PrefsHelper.INSTANCE.getString("partnerInstructionsFileInfo", "");
            if (fileInfo.startsWith("PDF:")) {
                intent = new Intent(activity, PartnerInstructionsActivity.class);
            } else if (fileInfo.startsWith("MP4:")) {
                intent = new Intent(activity, PartnerInstructionsVideoActivity.class);
            } else {
                intent = new Intent(activity, MainActivity.class);
            }
        }
        activity.startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return to it.
        activity.finish();
    }
}
