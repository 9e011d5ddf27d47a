/*
 * Checks the side menu for two seed partners. 9000000001 sees the header values and the supervisor
 * rows, and 9000000002 has those rows hidden. Each row must start its own screen, and back must
 * close the menu. Logout must end on the get-started screen, after the notification is cancelled,
 * messaging is disabled for U7001, the instance id is deleted, the partner id is removed and the
 * location and sticky services are stopped. The text and visibility helpers read Menu.main, so
 * Menu.open runs first in every test.
 */
package com.selrezo.partner.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;
import com.selrezo.partner.activities.FinancialDetailsActivity;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.activities.ProfileActivity;
import com.selrezo.partner.activities.ReferAppActivity;
import com.selrezo.partner.activities.WalletBalanceActivity;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;
import com.selrezo.partner.hybridWebView.ClaimCleaningWebActivity;
import com.selrezo.partner.hybridWebView.IntercityBiddingWebActivity;
import com.selrezo.partner.hybridWebView.MyCalendarWebActivity;
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity;
import com.selrezo.partner.hybridWebView.MySupervisorsWebActivity;
import com.selrezo.partner.notifications.sticky_notifications.StickyNotificationService;
import com.selrezo.partner.services.LocationUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** P1 side menu, P7 the rating in its header, S14 log out and M11 the FCM instance id it deletes. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static String text(int id) {
        return ((TextView) Menu.main.findViewById(id)).getText().toString();
    }

    private static int visibility(int id) {
        return Menu.main.findViewById(id).getVisibility();
    }

    @Test
    public void headerShowsNameEmailRatingAndVersion() {
        Menu.open("9000000001");
        assertEquals("Ravi Kumar", text(R.id.tv_menu_name));
        assertEquals("ravi.kumar@example.com", text(R.id.tv_menu_email));
        assertEquals("4.5", text(R.id.tv_rating));
        // Only checks that the version appears, since the label may hold other text around it.
        assertTrue(text(R.id.tv_menu_app_version).contains("2.3.76"));
        // The supervisor section is shown to 9000000001; the next test shows it hidden for
        // 9000000002.
        assertEquals(View.VISIBLE, visibility(R.id.ll_supervisor));
    }

    @Test
    public void supervisorDoesNotSeeSupervisorRows() {
        Menu.open("9000000002");
        for (int id : new int[]{R.id.ll_supervisor, R.id.llGstDetails, R.id.ll_calendar, R.id.rl_menu_my_earnings,
                R.id.rl_menu_claim_cleaning_jobs_bidding, R.id.rl_menu_claim_cleaning_jobs, R.id.rlClaimAuction}) {
            assertEquals(View.GONE, visibility(id));
        }
        assertEquals(View.VISIBLE, visibility(R.id.rl_menu_walletbalance));
        assertEquals(View.VISIBLE, visibility(R.id.rl_referral));
    }

    @Test
    public void eachRowOpensItsScreenAndBackClosesTheMenu() {
        Menu.open("9000000001");
        Object[][] rows = {
                {R.id.tv_menu_profile, ProfileActivity.class},
                {R.id.rl_menu_my_earnings, MyEarningsWebActivity.class},
                {R.id.tv_menu_my_supervisor, MySupervisorsWebActivity.class},
                {R.id.tv_menu_my_calendar, MyCalendarWebActivity.class},
                {R.id.rl_menu_walletbalance, WalletBalanceActivity.class},
                {R.id.tv_menu_financial_detail, FinancialDetailsActivity.class},
                {R.id.rlClaimAuction, ClaimAuctionWebActivity.class},
                {R.id.rl_menu_claim_cleaning_jobs, ClaimCleaningWebActivity.class},
                {R.id.rl_menu_claim_cleaning_jobs_bidding, IntercityBiddingWebActivity.class},
                {R.id.rl_referral, ReferAppActivity.class},
                {R.id.rl_troubleshoot, ActivityNotificationTroubleshoot.class},
        };
        // Rows are tapped one after another; each tap waits for and consumes its own intent before
        // the next row is clicked.
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), Menu.tap((Integer) row[0]).getComponent().getClassName());
        }
        Menu.main.findViewById(R.id.iv_menu_back).performClick();
        // Idles the looper so the close finishes before checking that the menu rows are gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Menu.main.findViewById(R.id.tv_menu_profile));
    }

    @Test
    public void logoutClearsSessionStopsServicesAndOpensGetStarted() {
        Menu.open("9000000001");
        Context app = TestApp.context();
        String instanceId = FirebaseInstanceId.getInstance().getId();
        // Starts the sticky service so that logout has a notification to cancel and a service to
        // stop.
        Robolectric.buildService(StickyNotificationService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).size() > 0);

        // The logout tap returns the intent that opens the get-started screen.
        Intent next = Menu.tap(R.id.tv_menu_logout);
        // Cancelling the notification is the last step; the messaging call and the id deletion run in the background.
        TestApp.waitUntil(() -> shadowOf(notifications).getNotification(7) == null
                && Menu.server.received("messaging/partner").stream()
                        .anyMatch(f -> "false".equals(f.get("enable")) && "U7001".equals(f.get("user_id")))
                && !instanceId.equals(FirebaseInstanceId.getInstance().getId()));
        // Checked only after the background steps above, so the activity has had time to finish.
        assertEquals(GetStartedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Menu.main.isFinishing());
        // The logout clears partnerId from the default shared prefs.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("partnerId"));
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        // Logout stops the location upload service first and the sticky service second; the order
        // of getNextStoppedService calls depends on that.
        assertEquals(LocationUploadService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(StickyNotificationService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }
}
