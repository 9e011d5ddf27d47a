// Stand-in for Play In-App Update (com.google.android.play:app-update): AppUpdateType.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    /**
     * IMMEDIATE, which Play defines as 1, is absent here.
     */
    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
