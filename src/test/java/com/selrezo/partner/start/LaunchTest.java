/*
 * Starts the app from its launcher intent, with a new backend for every test, and checks which
 * screen the splash routes to. That is GetStarted on a fresh install, MainActivity once logged in,
 * or an instructions screen chosen by the prefix of the partnerInstructionsFileInfo preference.
 * The fresh-install test also checks app-wide setup: the DUMMY_CHANNEL channel and the backend
 * base URLs. The PDF test counts only analytics events logged after its launch.
 */
package com.selrezo.partner.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.PartnerInstructionsActivity;
import com.selrezo.partner.activities.PartnerInstructionsVideoActivity;
import com.selrezo.partner.app.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.partner.fragments.GetStartedFragment;
import app.partner.util.PrefsHelper;
import backend.BackendServer;

/** S1 and S2: the app from its launcher intent, one test per route of the splash; M6 on the instructions route. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // A new backend for every test, so no test inherits another's login or data.
        server = TestApp.backend();
    }

    @Test
    public void freshInstallOpensGetStarted() {
        Activity top = TestApp.launch();

        assertTrue(top instanceof GetStartedActivity);
        assertTrue(((GetStartedActivity) top).getSupportFragmentManager().findFragmentById(R.id.container) instanceof GetStartedFragment);
        AppController app = AppController.getInstance();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("DUMMY_CHANNEL"));
        // The app's base URLs must equal this backend's, so every request made at launch goes to
        // this server.
        assertEquals(server.authUrl(), app.authUrl);
        assertEquals(server.homeServicesUrl(), app.homeServicesUrl);
    }

    @Test
    public void loggedInPartnerOpensMain() {
        TestApp.logIn(server, "P1001", "9000000001");
        assertTrue(TestApp.launch() instanceof MainActivity);
    }

    /** Pending PDF instructions open before MainActivity, and their events reach the analytics stand-in (M6). */
    @Test
    public void pendingPdfOpensInstructionsAndTracksThem() {
        TestApp.logIn(server, "P1001", "9000000001");
        // The "PDF:" prefix chooses the PDF instructions screen; the URL after it points into the
        // backend's files path.
        PrefsHelper.INSTANCE.putString("partnerInstructionsFileInfo", "PDF:" + server.authUrl() + "files/partner-instructions.pdf");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(TestApp.context());
        // The number of events already logged; logged() skips these, so the checks below see only
        // this launch.
        int before = analytics.getLoggedEvents().size();

        assertTrue(TestApp.launch() instanceof PartnerInstructionsActivity);

        // Waits for exactly two matching events, then checks their names in order: select_content,
        // then PARTNER_INSTRUCTIONS.
        TestApp.waitUntil(() -> logged(analytics, before, "PDF_OPENED_FROM_APP_OPENING").size() == 2);
        assertEquals(List.of("select_content", "PARTNER_INSTRUCTIONS"), logged(analytics, before, "PDF_OPENED_FROM_APP_OPENING"));
        assertEquals(PrefsHelper.INSTANCE.getTrackId(), analytics.getUserProperty("nbTrackId"));
    }

    @Test
    public void pendingVideoOpensVideoInstructions() {
        TestApp.logIn(server, "P1001", "9000000001");
        PrefsHelper.INSTANCE.putString("partnerInstructionsFileInfo", "MP4:" + server.authUrl() + "files/intro.mp4");
        assertTrue(TestApp.launch() instanceof PartnerInstructionsVideoActivity);
    }

    /** Names of the events logged since index from whose item_id is itemId. */
    private static List<String> logged(FirebaseAnalytics analytics, int from, String itemId) {
        List<String> names = new ArrayList<>();
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
        // Reads only the part of the list from index from onward; for example, with three earlier
        // events and from = 3, only new events are seen. An event without an item_id never
        // matches, because equals is called on itemId.
        for (FirebaseAnalytics.LoggedEvent e : events.subList(from, events.size())) {
            if (itemId.equals(e.params.getString(FirebaseAnalytics.Param.ITEM_ID))) names.add(e.name);
        }
        return names;
    }
}
