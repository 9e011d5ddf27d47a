/*
 * Checks runtime permissions against the application context and asks for location access through
 * a dialog that sends the user to this app's settings page. The location dialog is kept in a
 * static field, so repeated requests from one activity reuse it.
 */
package app.partner.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selrezo.partner.R;
import com.selrezo.partner.app.AppController;

public final class LocationPermissionKt {
    public static AlertDialog locationDialog = null;
    public static AlertDialog permissionDialog = null;

    /**
     * The check is made against the application, so the answer is the same whichever activity
     * asks.
     */
    public static final boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppController.instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Built once per activity and stored; later calls from the same activity show the stored
     * dialog, and a call from another activity builds a new one.
     */
    public static final void showLocationDialog(Activity activity) {
        try {
            // A finishing activity cannot host a dialog, so nothing is shown in that case.
            if (!activity.isFinishing()) {
                Dialog dialog = locationDialog;
                if (dialog != null && dialog.getOwnerActivity() == activity) {
                    dialog.show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Location Permission");
                builder.setMessage("Allow the app to access location all the time for the features to work seamlessly.");
                builder.setPositiveButton("Enable", new AppSettingsClickListener(activity));
                // Because the dialog cannot be cancelled, Enable is its only button and the only
                // way to close it; that button dismisses the dialog and opens settings.
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_nb_logo);
                locationDialog = builder.show();
                locationDialog.setOwnerActivity(activity);
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed, and the call returns
            // with no dialog.
            e.printStackTrace();
        }
    }
}
