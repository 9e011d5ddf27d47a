/*
 * Enum of named events, each carrying the string that getEvent returns, such as "onResume" or
 * "slowConnection". onActivityResult rewrites that string for ON_ACTIVITY_RESULT at run time.
 */
package app.hybrid;

public enum LifecycleEvent {

    BACK("back"),

    ON_START("onStart"),

    ON_RESTART("onRestart"),

    ON_RESUME("onResume"),

    ON_PAUSE("onPause"),

    ON_STOP("onStop"),

    ON_DESTROY("onDestroy"),

    ON_ACTIVITY_RESULT("onActivityResult-"),

    OTP_VERIFIED_FOR_JOB("OTPVerifiedForJob"),

    ONLINE("online"),

    OFFLINE("offline"),

    INSTALLED_PACKAGE_NAMES("installedPackageNames"),

    SLOW_CONNECTIVITY("slowConnection");

    private LifecycleEvent(String event) {
        this.event = event;
    }

    /**
     * Not final, because onActivityResult replaces it after construction.
     */
    private String event;

    public String getEvent() {
        return event;
    }

    /**
     * Overwrites the event string of the one shared ON_ACTIVITY_RESULT constant, so every
     * reference to it sees the latest codes. For example, requestCode 3 and resultCode -1 give
     * "onActivityResult-3--1".
     */
    public static LifecycleEvent onActivityResult(int requestCode, int resultCode) {
        final LifecycleEvent activityEvent = ON_ACTIVITY_RESULT;
        activityEvent.event = "onActivityResult-" + requestCode + "-" + resultCode;
        return activityEvent;
    }
}
