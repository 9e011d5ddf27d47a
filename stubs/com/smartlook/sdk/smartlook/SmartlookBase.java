// Stand-in for the Smartlook session-recording SDK (imported as com.smartlook.sdk.smartlook; not
// served): SmartlookBase. Nothing is captured or uploaded; it keeps the setup, the user id and
// whether a session is being recorded. Recording starts only after setup(...); each start makes
// a new session, whose URL getDashboardSessionUrl gives (a local id, not a dashboard link; null
// when no session was started).
package com.smartlook.sdk.smartlook;

import java.util.UUID;

public class SmartlookBase {
    private static Smartlook.SetupOptions options;
    private static String userIdentifier;
    private static boolean recording;
    private static String sessionId;

    public static synchronized void setup(Smartlook.SetupOptions setupOptions) {
        options = setupOptions;
    }

    /** Nothing is captured here, so there is no blacklist to change. */
    public static void unregisterBlacklistedClass(Class<?> blacklistedClass) {
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized boolean isRecording() {
        return recording;
    }

    public static synchronized void startRecording() {
        if (options == null || recording) return;
        recording = true;
        sessionId = UUID.randomUUID().toString();
    }

    public static synchronized void stopRecording() {
        recording = false;
    }

    public static synchronized String getDashboardSessionUrl(boolean withCurrentTimestamp) {
        if (sessionId == null) return null;
        String url = "smartlook://session/" + sessionId + "?user=" + userIdentifier;
        return withCurrentTimestamp ? url + "&t=" + System.currentTimeMillis() : url;
    }
}
