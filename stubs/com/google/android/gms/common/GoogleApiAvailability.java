// Stand-in for Google Play services base (com.google.android.gms:play-services-base):
// GoogleApiAvailability. These stand-ins are the Google Play services of this device, so it
// reports ConnectionResult.SUCCESS unless a test sets another status with setStatus(int).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Sets what isGooglePlayServicesAvailable answers (stand-in, for tests). */
    public static void setStatus(int connectionResult) {
        status = connectionResult;
    }

    @Override
    public int isGooglePlayServicesAvailable(android.content.Context context) {
        return status;
    }

    @Override
    public int isGooglePlayServicesAvailable(android.content.Context context, int minApkVersion) {
        return status;
    }

    /** A dialog offering to fix a user-resolvable error in the Play Store; null for other codes. */
    public Dialog getErrorDialog(final Activity activity, final int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        // The title and message are fixed English text here, where Play services shows its own
        // localized dialog.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services is not available on this device (" + getErrorString(errorCode) + ").")
                .setPositiveButton("Fix", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(getErrorResolutionIntent(activity, errorCode, "d"), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
