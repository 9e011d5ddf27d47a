/*
 * Dialog button handler that opens the system location settings screen from the given activity. It
 * does not dismiss the dialog itself.
 */
package app.partner.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public LocationSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
