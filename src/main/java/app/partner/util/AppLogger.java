/*
 * Routes every logging call in the app to android.util.Log under the PartnerApp tag. The aliases
 * only forward to one of five base methods, one per level, so changing a base method changes all
 * its aliases.
 */
package app.partner.util;

import android.util.Log;

/**
 * The app's logger. The many method names are the ones the callers use; each writes to logcat
 * under one tag at the level its name gives.
 */
public class AppLogger {
    public static final String TAG = "PartnerApp";

    public static void logException(Throwable t) {
        // The message is the throwable's toString, and passing the throwable also logs its stack
        // trace; a null throwable logs "null".
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void logThrowable(Throwable t) {
        logException(t);
    }

    public static void logWarning(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.w(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        logInfo(message);
    }

    public static void success(String message) {
        logInfo(message);
    }

    public static void logEvent(String message) {
        logInfo(message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        logDebug(message);
    }

    public static void log(String message) {
        logDebug(message);
    }

    public static void logMessage(String message) {
        logDebug(message);
    }

    public static void printLog(String message) {
        logDebug(message);
    }

    public static void logVerbose(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void verbose(String message) {
        logVerbose(message);
    }

    public static void v(String message) {
        logVerbose(message);
    }
}
