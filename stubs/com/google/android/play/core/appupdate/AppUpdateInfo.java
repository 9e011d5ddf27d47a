// Stand-in for Play In-App Update (com.google.android.play:app-update): AppUpdateInfo, what the
// Play Store knows of an update for this app.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /** No update type is allowed when no update is available. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
