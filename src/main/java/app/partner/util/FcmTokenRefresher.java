/*
 * Runnable that deletes the Firebase instance ID and logs any failure. deleteInstanceId blocks, so
 * this must run off the main thread.
 */
package app.partner.util;

import com.google.firebase.iid.FirebaseInstanceId;

public final class FcmTokenRefresher implements Runnable {
    public static final FcmTokenRefresher INSTANCE = new FcmTokenRefresher();

    @Override
    public final void run() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
