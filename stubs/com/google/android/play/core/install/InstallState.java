// Stand-in for Play In-App Update (com.google.android.play:app-update): InstallState, the state
// of an update download/install reported to an InstallStateUpdatedListener.
package com.google.android.play.core.install;

/**
 * Only the install status is kept; Play's class also reports bytes downloaded and an error code.
 */
public class InstallState {
    private final int installStatus;

    InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
