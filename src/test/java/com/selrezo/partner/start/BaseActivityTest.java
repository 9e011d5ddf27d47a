/*
 * Covers the base activity in two ways. First, a push handled by the FCM service is posted and its
 * content intent started; the test then polls until the OPENED event for message m42 reaches the
 * backend webhook. Second, Back on the launch screen, the only back-stack entry, must finish it.
 * syncServices() runs the queued NotificationDataSyncService starts by hand.
 */
package com.selrezo.partner.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.selrezo.partner.TestApp;
import com.selrezo.partner.notifications.NbPartnerFCMService;
import com.selrezo.partner.utils.NotificationDataSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * M9: app.listeners.BaseActivity's notification-opened hook and its Back rule for the last entry (its rules for
 * MainActivity's tabs are in home/MainActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The tap on a pushed notification opens MainActivity with the push's route; the base activity reports it OPENED. */
    @Test
    public void notificationTapReportsOpened() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        TestApp.launch(); // the splash stores the FCM token that the hook carries
        // A hand-built FCM intent. Its google.message_id, "m42", is the id that the reported
        // OPENED event must carry.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m42")
                .putExtra("messageType", "PNM_SCHEDULED_JOB_REMINDER")
                .putExtra("payload", "{\"title\":\"Job at 10\",\"expandedMessage\":\"Leave now\",\"deepLink\":\"\"}");
        NbPartnerFCMService fcm = Robolectric.buildService(NbPartnerFCMService.class, push).create().startCommand(0, 1).get();
        // The service stops itself once handling ends, so after this wait the notification can be
        // read.
        TestApp.waitUntil(() -> shadowOf(fcm).isStoppedBySelf());
        Notification shown = shadowOf(TestApp.context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);

        TestApp.start(shadowOf(shown.contentIntent).getSavedIntent());

        // Each poll first drains the queued service starts, so the sync service can send the
        // event. Only then are the webhook bodies searched for one that holds both the id and the
        // OPENED event.
        TestApp.waitUntil(() -> syncServices() && server.received("notification-api/webhook/app").stream().anyMatch(f ->
                f.get("android_events").contains("\"id\":\"m42\"") && f.get("android_events").contains("\"event\":\"OPENED\"")));
    }

    /** With the first screen as the only back-stack entry, Back finishes the activity instead of emptying it. */
    @Test
    public void backOnFirstScreenLeaves() {
        TestApp.backend();
        android.app.Activity getStarted = TestApp.launch();
        getStarted.onBackPressed();
        assertTrue(getStarted.isFinishing());
    }

    /** Runs the NotificationDataSyncService starts the app asked for, as the system would. */
    private static boolean syncServices() {
        Intent started;
        // Takes every queued start and runs only those for NotificationDataSyncService; all other
        // starts are consumed and dropped. Because the method always returns true, it can lead an
        // && condition without changing the result.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(NotificationDataSyncService.class.getName())) {
                Robolectric.buildService(NotificationDataSyncService.class, started).create().startCommand(0, 1);
            }
        }
        return true;
    }
}
