/*
 * Checks the re-alarm path for offer notifications from start to end. A test posts an offer.
 * swipe() clears every notification and fires the notification's delete intent, which must leave a
 * repeating RTC_WAKEUP alarm at the expected interval. ring() fires that alarm and returns
 * whatever gets posted. ring() always takes the alarm that swipe() returned, so swipe() must run
 * first.
 */
package com.selrezo.partner.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;


/** N18: a swiped-away offer schedules the AlaramBroadcast alarm; N19: the alarm re-posts it while it may. */
public class ReAlarmTest extends Push {
    /**
     * Looked up again on every call, so each assertion sees the alarm schedule as it is at that
     * moment.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf(TestApp.context().getSystemService(AlarmManager.class));
    }

    /** The user swipes the notification away: the system removes it and sends its delete intent. */
    private static ScheduledAlarm swipe(Notification n, long interval) throws Exception {
        // Clearing everything first acts out the system removing the swiped notification, so
        // anything posted afterwards can only come from the alarm.
        manager().cancelAll();
        fire(n.deleteIntent);
        // Only the next scheduled alarm is checked. The interval pins the repeat period: for
        // example, 600_000 ms is ten minutes for this offer and 240_000 ms is four minutes for
        // cleaning.
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(interval, alarm.getIntervalMs());
        return alarm;
    }

    private static Notification ring(ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        // A zero advance only runs queued work, so the receiver's repost lands before posted() is
        // read. Null means the receiver posted nothing.
        idle(0);
        return posted().isEmpty() ? null : posted().get(0);
    }

    @Test
    public void swipedPackersMoversOfferIsRepostedAndReopened() throws Exception {
        TestApp.logIn(server, "P1003", "9000000003");
        offer("PACKERS_MOVERS_OFFERS", "L2104", "P1003", "leadType:'HOME_STORE_LEAD',amount:'9500'");
        nextActivity();
        Notification again = ring(swipe(only("100014"), 600_000));
        assertEquals("100014", again.getChannelId());
        assertEquals("New Job Alert!", big(again, R.id.tvJobTitle));
        assertEquals("Amount: 9500 INR", big(again, R.id.tvCleaningJob));
        assertEquals("ClaimAuctionWebActivity", screen(nextActivity()));
    }

    @Test
    public void answeredRepostIsNotRepostedAgain() throws Exception {
        offer("CLEANING_OFFERS", "L2102", "P1001", CLEANING);
        Notification again = ring(swipe(only("100017"), 240_000));
        assertEquals("100017", again.getChannelId());
        assertEquals("New Cleaning Job", big(again, R.id.tvCleaningJob));
        nextActivity();
        assertEquals("ClaimCleaningWebActivity", screen(fire(again.contentIntent)));
        // Rejecting from the repost's expanded view must record rejectedBy on the lead and leave
        // neither an alarm nor a notification behind.
        tap(again.bigContentView, R.id.btnRejecttt);
        await(() -> server.lead("L2102").contains("rejectedBy"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void alarmOutsideTheRepeatWindowCancelsItself() throws Exception {
        offer("CLEANING_OFFERS", "L2102", "P1001", CLEANING);
        ScheduledAlarm alarm = swipe(only("100017"), 240_000);
        // Moves the clock on by 3_660_000 ms, which is 61 minutes, before the alarm fires. The
        // receiver then cancels its own alarm and posts nothing.
        idle(3_660_000);
        assertNull(ring(alarm));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void swipedTemplateOfferIsRepostedAtItsOwnInterval() throws Exception {
        // A template offer sets its own period: repeatDuration 2 must give a 120_000 ms interval,
        // which is two minutes.
        deliver("messageType", "OFFER", "metadata", "{expiresAt:'" + (System.currentTimeMillis() + 600_000) + "'}", "dynamicPayload",
                "{type:'TYPE4',heading:'Repeat offer',subHeading:'Painting',repeatDuration:2,repeatLimit:5,redirectTo:['ExclusiveApproval'],otherParams:{}}");
        ScheduledAlarm alarm = swipe(only("10001"), 120_000);
        // With the channel deleted before the alarm rings, only() can find the repost on "10001"
        // only if the repost creates that channel again.
        manager().deleteNotificationChannel("10001");
        Notification again = ring(alarm);
        assertSame(again, only("10001"));
        assertEquals("Repeat offer", big(again, R.id.tvHeading));
        assertEquals("ExclusiveApprovalNotificationActivity", screen(fire(again.contentIntent)));
    }

    @Test
    public void swipedTemplateOfferThatCannotBeBuiltAgainIsSkipped() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Builds ten rows as ",{text:'row 0'}" and so on; substring(1) drops the leading comma.
        // With these rows the offer is not rebuilt on repost, so ring() returns null.
        for (int i = 0; i < 10; i++) rows.append(",{text:'row ").append(i).append("'}");
        deliver("messageType", "OFFER", "metadata", "{expiresAt:'" + (System.currentTimeMillis() + 600_000) + "'}", "dynamicPayload",
                "{type:'TYPE4',heading:'Repeat offer',subHeading:'Painting',repeatDuration:2,repeatLimit:5,redirectTo:['ExclusiveApproval'],otherParams:{},textList:[" + rows.substring(1) + "]}");
        assertNull(ring(swipe(only("10001"), 120_000)));
    }

    @Test
    public void swipedCleaningOfferWithoutAServiceDateIsReposted() throws Exception {
        // A plain payload offer whose metadata has lead, partner and auction ids but no service
        // date. The cleaning card must still be built, both the first time and on repost.
        deliver("messageType", "OFFER", "payload", payload("New job offer", "Respond soon", "CLEANING_OFFERS"), "metadata", "{requestInfo:{requestBody:{leadId:'L2102',"
                + "partnerId:'P1001',auctionId:'A1'}},firebaseKey:'fk-L2102',expiresAt:'" + (System.currentTimeMillis() + 600_000) + "'," + CLEANING + "}");
        Notification n = only("100017");
        assertEquals("New Cleaning Job", big(n, R.id.tvCleaningJob));
        assertEquals("New Cleaning Job", big(ring(swipe(n, 240_000)), R.id.tvCleaningJob));
    }
}
