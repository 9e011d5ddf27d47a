/*
 * Tests the Smartlook recording of screens and pages, with state read from the SDK's isRecording
 * and from the analytics events the app logs. A custom application class stores the
 * smart_look_data config before the app's own start-up code runs. Two helpers scan the logged
 * analytics events for the newest smartlook start or stop entry. The started helper never returns
 * null, so the polling lambdas can read its fields directly.
 */
package com.selrezo.partner.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.hybrid.HybridWebActivity;

/**
 * M1: SmartlookHelper reads the smart_look_data config (S5) once, when the process starts, so this class runs in a
 * sandbox of its own (its own class loader, as a new process) whose app finds the config stored by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartlookTest.StartedWithConfig.class, instrumentedPackages = "com.smartlook.sdk.smartlook")
public class SmartlookTest {

    /**
     * Writes the config into the default prefs ahead of AppController.onCreate, so the read made
     * once at start-up finds it.
     */
    public static final class StartedWithConfig extends AppController {
        @Override
        public void onCreate() {
            // commit writes at once rather than in the background, so the value is in place before
            // super.onCreate reads it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("smart_look_data", "{\"enabled\":true,"
                    + "\"projectKey\":\"k1\",\"activeScreens\":[{\"aName\":\"MainActivity\",\"en\":\"home\",\"smEnable\":true}]}").commit();
            super.onCreate();
        }
    }

    /** The screen the config names starts a recording when it starts. */
    @Test
    public void configuredScreenStartsRecording() {
        Web.logIn("9000000001");
        // Stopping first means isRecording can only be true after launch if starting MainActivity
        // began a new recording.
        SmartlookBase.stopRecording();
        TestApp.launch();
        assertTrue(SmartlookBase.isRecording());
        // "home" is the en value the config gives the MainActivity entry, so it shows which config
        // row was used.
        TestApp.waitUntil(() -> "home".equals(started().getString("screenName")));
    }

    /** JS23: the page starts and stops a session; both are reported to analytics with the session URL. */
    @Test
    public void pageStartsAndStopsARecording() {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(ClaimAuctionWebActivity.class));
        // Stopping first gives the explicit start a clean state, whatever the screen started on
        // its own.
        page.stopSmartLookRecording();
        page.startSmartLookRecording("auctions", "L2101");
        assertTrue(SmartlookBase.isRecording());
        // The analytics event is polled for rather than read once. The chained && stops at the
        // first missing field, so startsWith is never called on a null sessionUrl.
        TestApp.waitUntil(() -> "auctions".equals(started().getString("screenName"))
                && "L2101".equals(started().getString("subScreenName"))
                && started().getString("sessionUrl").startsWith("smartlook://session/"));
        page.stopSmartLookRecording();
        assertFalse(SmartlookBase.isRecording());
        TestApp.waitUntil(() -> last("smartlook_recording_stopped") != null);
    }

    private static Bundle started() {
        // Falls back to an empty Bundle, whose getString gives null, so a check made before the
        // event exists simply fails and the poll goes on.
        Bundle found = last("smartlook_recording_started");
        return found != null ? found : new Bundle();
    }

    private static Bundle last(String event) {
        Bundle found = null;
        // All logged events are scanned and each match overwrites the last, so the newest one
        // wins; the result is null when none matches.
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(TestApp.context()).getLoggedEvents()) {
            if (e.name.equals("smartlook") && event.equals(e.params.getString("item_name"))) {
                found = e.params;
            }
        }
        return found;
    }
}
