/*
 * Handles any button of the sticky-permission dialog: it dismisses the dialog, runs a permission
 * check on the activity, stores the result as askStickyPermission and raises
 * askStickyPermissionCount by one.
 */
package app.listeners;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.selrezo.partner.activities.MainActivity;

import app.partner.util.PermissionHelper;
import app.partner.util.PrefsHelper;

public class StickyPermissionDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public StickyPermissionDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        boolean allow = PermissionHelper.lazyInstance.getValue().checkPermission(activity, true, false);
        PrefsHelper.INSTANCE.putBoolean("askStickyPermission", allow);
        // The count is read back from the default shared preferences of PrefsHelper's context,
        // with 0 when absent, so a first click stores 1.
        PrefsHelper.INSTANCE.putInt("askStickyPermissionCount", PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getInt("askStickyPermissionCount", 0) + 1);
    }
}
