/*
 * Follows one offer through its notification lifecycle and checks the weekly summary kept as an
 * ongoing notification. The first test sets a messaging token, receives the offer, opens its page
 * and swipes the notification away. It then runs the sync service that posts the RECEIVED, OPENED
 * and DISCARDED hooks. The second test delivers a push that makes the app start the sticky
 * service, runs that service, and reads the summary's expanded view.
 */
package com.selrezo.partner.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.notifications.sticky_notifications.StickyNotificationService;
import com.selrezo.partner.utils.NotificationDataSyncService;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

/** N20: notification lifecycle events reach the webhook; N22: the sticky weekly summary. */
public class LifecycleTest extends Push {

    @Test
    public void receivedOpenedAndDiscardedReachTheWebhook() throws Exception {
        // The token must be known before the offer arrives, since every hook carries it as gcm_id.
        handle(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        offer("EXCLUSIVE_CLEANING_OFFER", "L2102", "P1001", CLEANING);
        // Starting the page the offer launched counts as the OPENED event.
        TestApp.start(nextActivity());
        // Sending the delete intent is what the system does on a swipe-away, giving the DISCARDED
        // event.
        fire(only("100014").deleteIntent);
        // The hooks go out only when the sync service the app queued actually runs.
        runStarted(NotificationDataSyncService.class);
        await(() -> server.received("notification-api/webhook/app").size() == 3);
        StringBuilder events = new StringBuilder();
        // Joins every post's android_events field so each event can be searched in one string.
        for (Map<String, String> post : server.received("notification-api/webhook/app")) events.append(post.get("android_events"));
        for (String event : new String[] {"RECEIVED", "OPENED", "DISCARDED"}) assertTrue(events.toString().contains("\"event\":\"" + event + "\""));
        assertTrue(events.toString().contains("\"gcm_id\":\"tok-1\",\"user_id\":\"P1001\",\"type\":\"OFFER\""));
    }

    @Test
    public void weeklySummaryShowsTheWeeksCountsAndEarnings() {
        deliver("payload", payload("New leads", "3 new leads near you", "NEW_LEADS"));
        // Asserts the push was posted on its channel; it also makes the app queue the sticky
        // service.
        only("100016");
        StickyNotificationService sticky = runStarted(StickyNotificationService.class);
        assertEquals(7, shadowOf(sticky).getLastForegroundNotificationId());
        // The service posts notification 7 first and fills its expanded view later, so the test
        // waits for bigContentView.
        await(() -> shadowOf(manager()).getNotification(7) != null && shadowOf(manager()).getNotification(7).bigContentView != null);
        Notification n = shadowOf(manager()).getNotification(7);
        assertEquals("100013", n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Counts are zero-padded to two digits: 5 accepted, 1 rejected and 2 missed make the 08
        // offered.
        assertEquals("05", big(n, R.id.accept_staus_number));
        assertEquals("01", big(n, R.id.reject_staus_number));
        assertEquals("02", big(n, R.id.missed_staus_number));
        assertEquals("Total Jobs offered to you - 08", big(n, R.id.tvJobsOffered));
        assertEquals("Total earnings this week: \u20B9 4250.0", big(n, R.id.btnAmount));
        // The date line reads "Till " on a Monday and "From " on other days.
        assertTrue(big(n, R.id.tvStickyDate).startsWith(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? "Till " : "From "));
        assertEquals("MainActivity", screen(shadowOf(n.contentIntent).getSavedIntent()));
    }
}
