// Stand-in for Play In-App Update (com.google.android.play:app-update): AppUpdateManager. The
// Play Store is not here, so it answers that no update is available: no update flow starts, no
// download or install runs (so a registered listener is never called), and completeUpdate()
// fails because no update has been downloaded. Test hook: getInfoRequests() counts the checks.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    private static int infoRequests;

    AppUpdateManager() {
    }

    public static synchronized int getInfoRequests() {
        return infoRequests;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (AppUpdateManager.class) {
            infoRequests++;
        }
        return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /** Starts the Play Store's update screen when the update type is allowed; never, here. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return info.isUpdateTypeAllowed(appUpdateType);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public Task<Void> completeUpdate() {
        return Tasks.forException(new IllegalStateException("No update has been downloaded."));
    }
}
