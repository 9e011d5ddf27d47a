/*
 * Shared Runnable that deletes the Firebase instance ID and logs any exception. deleteInstanceId
 * blocks, so run it off the main thread.
 */
package app.partner.fragments;

import com.google.firebase.iid.FirebaseInstanceId;

import app.partner.util.AppLogger;

public final class TokenRefresher implements Runnable {


    public final static TokenRefresher instance = new TokenRefresher();

    @Override
    public final void run() {

        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }
}
