/*
 * Exercises offer pushes end to end: the notification each offer type posts, the full-screen offer
 * page it opens, and the accept and reject actions on that page and on the notification's own
 * buttons. The backend's lead record shows each claim or rejection. Button actions from the
 * notification also send a lifecycle hook, which must carry the same message id as the RECEIVED
 * hook for that push. Shared delivery, waiting and view-reading helpers come from Push.
 */
package com.selrezo.partner.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.utils.NotificationDataSyncService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** N10, N11, N16 offers; L6 the full-screen offer page; L7 the notification's accept and reject buttons. */
public class OfferTest extends Push {
    private static boolean toastShown(String text) {
        // Scans every toast shown so far, not only the latest, since another toast may follow the
        // success message.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(((TextView) toast.getView().findViewById(R.id.textToShow)).getText().toString())) return true;
        }
        return false;
    }

    private static Activity cleaningOfferPage() {
        offer("EXCLUSIVE_CLEANING_OFFER", "L2102", "P1001", CLEANING);
        // The offer starts its page itself; the test takes that started intent and launches it.
        return TestApp.start(nextActivity());
    }

    @Test
    public void exclusiveOfferPostsAndOpensTheOfferPage() throws Exception {
        Activity page = cleaningOfferPage();
        Notification n = only("100014");
        assertEquals(Notification.CATEGORY_ALARM, n.category);
        assertEquals("New Cleaning Job", big(n, R.id.tvCleaningJob));
        assertEquals("45 Temple Road Malleshwaram", big(n, R.id.tvAddress));
        assertEquals("ExclusiveApprovalNotificationActivity", page.getClass().getSimpleName());
        assertEquals("New Cleaning Job", shown(page, R.id.tvTitle1));
        // The page joins street and locality with two spaces, while the notification uses one.
        assertEquals("45 Temple Road  Malleshwaram", shown(page, R.id.tvFullAddress));
        assertEquals("Deep clean, Sofa", shown(page, R.id.tvPropTitle));
        idle(2000);
        // The offer expires 600000 ms after it is sent, so 2 s later the countdown reads about
        // 09:5x minutes.
        assertTrue(shown(page, R.id.tvOfferExpire).matches("Offer Expires in 0\\d:\\d\\d Minutes"));
        // The content intent opens the same offer page again.
        assertEquals("ExclusiveApprovalNotificationActivity", screen(fire(n.contentIntent)));
    }

    @Test
    public void packersMoversOfferShowsAmountAndCities() {
        // The packers offer is for a second seed partner, who must be the logged-in one.
        TestApp.logIn(server, "P1003", "9000000003");
        offer("EXCLUSIVE_PACKERS_MOVERS_OFFER", "L2104", "P1003", "leadType:'HOME_STORE_LEAD',amount:'9500',serviceSlot:'8AM to 10AM',"
                + "relocationInfo:{fromAddress:'Bandra',toAddress:'Thane'}");
        assertEquals("Amount: 9500 INR", big(only("100014"), R.id.tvCleaningJob));
        Activity page = TestApp.start(nextActivity());
        assertEquals("Amount: 9500 INR", shown(page, R.id.tvTitle1));
        assertEquals("Bandra", shown(page, R.id.tvFromCity));
        assertEquals("Thane", shown(page, R.id.tvToCity));
        assertEquals("8AM to 10AM", shown(page, R.id.tvStartTime));
    }

    @Test
    public void acceptOnThePageClaimsTheLeadAndOpensHome() {
        Activity page = cleaningOfferPage();
        page.findViewById(R.id.btnAccept).performClick();
        await(() -> server.lead("L2102").contains("CLAIMED"));
        assertTrue(server.lead("L2102").contains("\"partnerId\":\"P1001\""));
        // Accepting removes the offer notification.
        assertTrue(posted().isEmpty());
        // The reject button's listener is cleared so the partner cannot reject a claimed lead.
        assertFalse(page.findViewById(R.id.btnReject).hasOnClickListeners());
        assertEquals("MainActivity", screen(shadowOf(page).getNextStartedActivity()));
        await(() -> toastShown("Lead offer accept success"));
    }

    @Test
    public void rejectOnThePageRejectsAndCloses() {
        Activity page = cleaningOfferPage();
        page.findViewById(R.id.btnReject).performClick();
        await(() -> server.lead("L2102").contains("\"rejectedBy\":[\"P1001\"]"));
        // Idles 1.5 s so the page's delayed finish has run.
        idle(1500);
        assertTrue(page.isFinishing());
    }

    @Test
    public void expiredOfferDisablesTheButtons() {
        Activity page = cleaningOfferPage();
        // 660000 ms is 11 minutes, one past the 10-minute expiry set by offer.
        idle(660_000);
        assertEquals("Offer Expired for you", shown(page, R.id.tvOfferExpire));
        assertFalse(page.findViewById(R.id.btnAccept).hasOnClickListeners());
        // The expired offer's notification is removed too.
        assertTrue(posted().isEmpty());
    }

    /** Offers L2102 with a messaging token set, so its lifecycle hooks are sent. */
    private static void offerWithHooks() {
        handle(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        offer("EXCLUSIVE_CLEANING_OFFER", "L2102", "P1001", CLEANING);
    }

    /** The button's hook names the push: the same id as its RECEIVED hook, and its messageType. */
    private void assertHookNamesThePush(String event) {
        runStarted(NotificationDataSyncService.class);
        // Exactly two hooks: RECEIVED when the push arrived and the button's own event.
        await(() -> server.received("notification-api/webhook/app").size() == 2);
        String hooks = server.received("notification-api/webhook/app").toString();
        // [^}]* keeps the match within one JSON object, so the captured "m" + digits id belongs to
        // the RECEIVED hook itself.
        Matcher received = Pattern.compile("\"id\":\"(m\\d+)\",[^}]*\"type\":\"OFFER\",[^}]*\"event\":\"RECEIVED\"").matcher(hooks);
        assertTrue(hooks, received.find());
        // Compared as an exact substring, so the field order and the empty action_name are part of
        // the check.
        assertTrue(hooks, hooks.contains("\"id\":\"" + received.group(1) + "\",\"gcm_id\":\"tok-1\",\"user_id\":\"P1001\",\"type\":\"OFFER\",\"action_name\":\"\",\"event\":\"" + event + "\""));
    }

    @Test
    public void notificationAllowClaimsAndRemovesIt() {
        offerWithHooks();
        // Consumes the page the offer started, so the intent tap returns comes from the Allow
        // button.
        nextActivity();
        assertEquals("MainActivity", screen(tap(only("100014").bigContentView, R.id.btnAcceptt)));
        await(() -> server.lead("L2102").contains("CLAIMED"));
        assertTrue(posted().isEmpty());
        assertHookNamesThePush("OPENED");
    }

    @Test
    public void notificationDenyRejectsAndRemovesIt() {
        offerWithHooks();
        tap(only("100014").bigContentView, R.id.btnRejectt);
        await(() -> server.lead("L2102").contains("rejectedBy"));
        assertTrue(posted().isEmpty());
        assertHookNamesThePush("DISCARDED");
    }

    @Test
    public void fanoutOfferPostsOnItsChannelAndOpensThePage() {
        offer("CLEANING_OFFERS", "L2102", "P1001", CLEANING);
        Notification n = only("100017");
        assertEquals("New Cleaning Job", big(n, R.id.tvCleaningJob));
        assertEquals("Deep clean, Sofa", big(n, R.id.tvCleaningJobDes));
        assertEquals("ExclusiveApprovalNotificationActivity", screen(nextActivity()));
        // A fan-out offer also starts the sticky summary service.
        assertEquals("StickyNotificationService", screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
    }

    @Test
    public void clearNotificationRemovesTheOfferWithThatKey() {
        offer("EXCLUSIVE_CLEANING_OFFER", "L2102", "P1001", CLEANING);
        only("100014");
        // The notificationId matches the "fk-" + lead firebaseKey that offer sends, so that
        // offer's notification is removed.
        deliver("payload", payload("", "", "CLEAR_NOTIFICATION"), "metadata", "{notificationId:'fk-L2102'}");
        assertTrue(posted().isEmpty());
    }
}
