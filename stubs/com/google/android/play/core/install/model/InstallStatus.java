// Stand-in for Play In-App Update (com.google.android.play:app-update): InstallStatus.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    /**
     * Only DOWNLOADED is defined; Play's class also names pending, downloading, installed, failed
     * and other states.
     */
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
