package app.listeners;

import android.content.DialogInterface;

import com.selrezo.partner.activities.MainActivity;

/**
 * Every button of this dialog calls appUpdateManager.completeUpdate() on the activity, whichever
 * button was pressed.
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ConfirmDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.appUpdateManager.completeUpdate();
    }
}
