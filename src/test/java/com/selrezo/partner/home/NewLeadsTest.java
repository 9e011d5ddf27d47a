/*
 * Checks the New Leads tab, and what MainActivity does when there is no work or no valid session.
 * P1001 has pending leads, so the tab shows and its cards open the lead page. P1004 has none, so
 * the tab hides and My Jobs shows its empty text, even when the app is started from a NEW_LEADS
 * deep link. The last test shows a refused session sending the app to GetStartedActivity with the
 * partner id cleared.
 */
package com.selrezo.partner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.lead.LeadCache;
import app.partner.fragments.HomeFragment;
import app.partner.fragments.LeadsFragment;
import app.partner.fragments.LeadsFragment2;
import app.partner.fragments.MyJobsFragment;
import app.partner.util.PrefsHelper;
import backend.BackendServer;

/** J3, L1, L3, L2 (the 1003 refresh from the lead page), S15's empty and 401 sides. */
@RunWith(RobolectricTestRunner.class)
public class NewLeadsTest {

    /** No screen of an earlier test stays on EventBus or shares HomeFragment.pagerChanged. */
    @Before
    @After
    public void closeScreens() {
        TestApp.closeAll();
        // The static lead cache is dropped too, so leads fetched in one test are not served to the
        // next.
        LeadCache.instance = null;
    }

    @Test
    public void pendingLeadsShowTheTabListAndOpenDetails() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        MainActivity main = (MainActivity) TestApp.launch();
        TestApp.waitUntil(() -> main.newLeadsTabVisible);
        // P1001's pending leads make the first navigation item visible.
        assertTrue(main.bottomNavigation.getMenu().findItem(R.id.action_item1).isVisible());

        main.bottomNavigation.setSelectedItemId(R.id.action_item1);
        TestApp.follow(main);
        LeadsFragment2 tab = (LeadsFragment2) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The first pager page of LeadsFragment2 holds the leads; this partner has three.
        LeadsFragment leads = (LeadsFragment) tab.pagerAdapter.getItem(0);
        TestApp.waitUntil(() -> leads.adapter.leads.size() == 3);
        View card = MyJobsTest.card(leads.recyclerView, 0);
        assertEquals("Tarun Bhat", text(card, R.id.tv_newleads_name));
        assertEquals("Interior Design", text(card, R.id.tv_newleads_leadtype));
        assertEquals("9 Residency Road Richmond Town", text(card, R.id.tv_newleads_address));
        assertFalse(text(card, R.id.tv_newleads_date).isEmpty());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_newleads_newtag).getVisibility());

        // Opening a card marks it seen: the New tag hides and the lead id joins the seenNewLeadsId
        // set in prefs.
        card.findViewById(R.id.cl_newleads).performClick();
        TestApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LeadDetailsWebActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("leadsJsonStr").contains("\"id\":\"L2103\""));
        TestApp.waitUntil(() -> card.findViewById(R.id.tv_newleads_newtag).getVisibility() == View.GONE);
        assertTrue(PrefsHelper.INSTANCE.getStringSet("seenNewLeadsId").contains("L2103"));

        // The lead page asks for the lists to reload (JS refreshLeadsList).
        List<?> shown = leads.adapter.leads;
        ((LeadDetailsWebActivity) TestApp.start(details)).refreshLeadsList();
        // The reference check needs a fresh list, while the size shows that the same three leads
        // came back.
        TestApp.waitUntil(() -> leads.adapter.leads != shown && leads.adapter.leads.size() == 3);
    }

    @Test
    public void noLeadsNoJobsHideTheTabAndShowTheEmptyText() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1004", "9000000004");
        MainActivity main = (MainActivity) TestApp.launch();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        MyJobsFragment all = (MyJobsFragment) home.pagerAdapter.getItem(0);
        // P1004 has no jobs, so the All tab shows its empty text instead of cards, and no leads,
        // so the New Leads item stays hidden.
        TestApp.waitUntil(() -> all.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("No jobs found", all.emptyText.getText().toString());
        assertFalse(main.newLeadsTabVisible);
        assertFalse(main.bottomNavigation.getMenu().findItem(R.id.action_item1).isVisible());
    }

    @Test
    public void newLeadsLinkWithoutLeadsHidesTheTabAndShowsMyJobs() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1004", "9000000004");
        MainActivity main = (MainActivity) TestApp.start(new Intent(TestApp.context(), MainActivity.class)
                .putExtra("deepLink", "NEW_LEADS"));
        // The NEW_LEADS deep link asks for the leads tab, but with no leads the tab is hidden, the
        // My Jobs item stays checked and HomeFragment ends up in the container.
        TestApp.waitUntil(() -> !main.newLeadsTabVisible);
        assertFalse(main.bottomNavigation.getMenu().findItem(R.id.action_item1).isVisible());
        assertEquals(R.id.action_item2, main.bottomNavigation.getSelectedItemId());
        TestApp.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void rejectedSessionLogsOutToGetStarted() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        // Resetting the backend after logIn makes it refuse the stored session, so launch ends on
        // GetStartedActivity and the saved partner id is cleared.
        server.reset();
        assertTrue(TestApp.launch() instanceof GetStartedActivity);
        assertEquals("", PrefsHelper.INSTANCE.getString("partnerId", ""));
    }

    static String text(View card, int id) {
        // Fails with ClassCastException if the view under id is not a TextView.
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
