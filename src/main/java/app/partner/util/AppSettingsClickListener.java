/*
 * Dialog button handler that closes the dialog, then opens the system details screen for this app,
 * where the user can change its permissions.
 */
package app.partner.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public AppSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A "package:<name>" URI makes settings open on this app's own page rather than on a list
        // of apps.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
