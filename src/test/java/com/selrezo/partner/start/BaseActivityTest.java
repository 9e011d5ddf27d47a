package com.selrezo.partner.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.notifications.NbPartnerFCMService;
import com.selrezo.partner.utils.NotificationDataSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.fragments.HomeFragment;
import app.partner.fragments.LeadsFragment2;
import app.partner.fragments.PaymentHistoryFragment;
import backend.BackendServer;

/** M9: app.listeners.BaseActivity's notification-opened hook and its Back rules. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The tap on a pushed notification opens MainActivity with the push's route; the base activity reports it OPENED. */
    @Test
    public void notificationTapReportsOpened() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        TestApp.launch(); // the splash stores the FCM token that the hook carries
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m42")
                .putExtra("messageType", "PNM_SCHEDULED_JOB_REMINDER")
                .putExtra("payload", "{\"title\":\"Job at 10\",\"expandedMessage\":\"Leave now\",\"deepLink\":\"\"}");
        NbPartnerFCMService fcm = Robolectric.buildService(NbPartnerFCMService.class, push).create().startCommand(0, 1).get();
        TestApp.waitUntil(() -> shadowOf(fcm).isStoppedBySelf());
        Notification shown = shadowOf(TestApp.context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);

        TestApp.start(shadowOf(shown.contentIntent).getSavedIntent());

        TestApp.waitUntil(() -> syncServices() && server.received("notification-api/webhook/app").stream().anyMatch(f ->
                f.get("android_events").contains("\"id\":\"m42\"") && f.get("android_events").contains("\"event\":\"OPENED\"")));
    }

    /** A partner with no new leads: Back from payment history returns to My Jobs, then Back leaves. */
    @Test
    public void backWithoutNewLeadsReturnsToMyJobsThenLeaves() {
        BackendServer server = TestApp.backend();
        RetrofitClient.createRetrofit().create(ApiService.class)
                .registerAccount("Nina Das", "nina.das@example.com", "CLEANING", "9000000009", "bangalore").blockingGet();
        TestApp.logIn(server, "P1005", "9000000009");
        MainActivity main = (MainActivity) TestApp.launch();
        main.bottomNavigation.setSelectedItemId(R.id.action_item3);
        assertTrue(shown(main) instanceof PaymentHistoryFragment);

        main.onBackPressed();
        assertEquals(R.id.action_item2, main.bottomNavigation.getSelectedItemId());
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** With the New Leads tab shown (the seed partner has offers), Back from another tab goes to New Leads. */
    @Test
    public void backWithNewLeadsReturnsToThem() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.waitUntil(() -> main.newLeadsTabVisible);
        main.bottomNavigation.setSelectedItemId(R.id.action_item3);
        assertTrue(shown(main) instanceof PaymentHistoryFragment);

        main.onBackPressed();
        assertEquals(R.id.action_item1, main.bottomNavigation.getSelectedItemId());
        assertTrue(shown(main) instanceof LeadsFragment2);
    }

    /** With the first screen as the only back-stack entry, Back finishes the activity instead of emptying it. */
    @Test
    public void backOnFirstScreenLeaves() {
        TestApp.backend();
        android.app.Activity getStarted = TestApp.launch();
        getStarted.onBackPressed();
        assertTrue(getStarted.isFinishing());
    }

    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the NotificationDataSyncService starts the app asked for, as the system would. */
    private static boolean syncServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(NotificationDataSyncService.class.getName())) {
                Robolectric.buildService(NotificationDataSyncService.class, started).create().startCommand(0, 1);
            }
        }
        return true;
    }
}
