/*
 * Checks the My Jobs screen that MainActivity opens on for partner P1001: its pager tabs, paging,
 * job cards and the job filter. openAllJobs logs in, starts the app and fills the server, main and
 * home fields, so each test calls it first and then works on the All tab it returns. ids reads the
 * adapter's list, card returns a laid-out card, and pick drives the filter's date pickers.
 * closeScreens runs around every test to keep screens from one test out of the next.
 */
package com.selrezo.partner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.models.NewLeadsCustomData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.partner.fragments.HomeFragment;
import app.partner.fragments.MyJobsFilterFragment;
import app.partner.fragments.MyJobsFragment;
import app.partner.util.PrefsHelper;
import backend.BackendServer;

/** J1, J2, S15 (through the My Jobs tab that MainActivity opens on). */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /** No screen of an earlier test stays on EventBus or shares HomeFragment.pagerChanged. */
    @Before
    @After
    public void closeScreens() {
        TestApp.closeAll();
    }

    BackendServer server;
    MainActivity main;
    HomeFragment home;

    /** P1001 logged in and the app started on My Jobs; returns its All tab once the first page shows. */
    MyJobsFragment openAllJobs() {
        server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        main = (MainActivity) TestApp.launch();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Pager item 0 is the All tab; the first page from the server holds ten jobs, so the wait
        // ends once that page is in.
        MyJobsFragment all = (MyJobsFragment) home.pagerAdapter.getItem(0);
        TestApp.waitUntil(() -> all.adapter.leads.size() == 10);
        return all;
    }

    static List<String> ids(MyJobsFragment tab) {
        List<String> ids = new ArrayList<>();
        // A null entry stays null, so indexes still match adapter positions.
        for (NewLeadsCustomData lead : tab.adapter.leads) ids.add(lead == null ? null : lead.getId());
        return ids;
    }

    /** The card bound at position, laid out. */
    static View card(RecyclerView list, int position) {
        // Scrolling and then idling for 100 ms lets the RecyclerView lay out and bind the row;
        // without it findViewHolderForAdapterPosition returns null and this line throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensOnMyJobsWithTabsAndPaging() {
        MyJobsFragment all = openAllJobs();
        // The app opens with the second item, My Jobs, checked, and the server's order puts L2003
        // first.
        assertEquals(R.id.action_item2, main.bottomNavigation.getSelectedItemId());
        assertEquals("L2003", ids(all).get(0));
        // The session check sent the logged-in session's cookie.
        assertTrue(server.lastHeaders("api/v3/user/info").get("Cookie").toString()
                .contains(PrefsHelper.INSTANCE.getString("JSESSION", "").split(";")[0]));
        assertEquals(View.VISIBLE, all.recyclerView.getVisibility());
        TextView tag = card(all.recyclerView, 0).findViewById(R.id.tv_newleads_newtag);
        assertEquals("Pending", tag.getText().toString());
        assertEquals("Completed", ((TextView) card(all.recyclerView, 5).findViewById(R.id.tv_newleads_newtag)).getText().toString());

        // Binding position 9, the last of the first page, makes the tab fetch the next page: 10 +
        // 3 = 13 jobs, with L2013 last.
        card(all.recyclerView, 9);
        TestApp.waitUntil(() -> all.adapter.leads.size() == 13 && !all.isLoadingMore);
        assertEquals("L2013", ids(all).get(12));

        home.viewPager.setCurrentItem(1);
        MyJobsFragment today = (MyJobsFragment) home.pagerAdapter.getItem(1);
        // page counts the pages the server answered (the tab is first filled from the All tab's cache).
        TestApp.waitUntil(() -> today.page == 1 && ids(today).equals(List.of("L2001")));
        home.viewPager.setCurrentItem(2);
        MyJobsFragment tomorrow = (MyJobsFragment) home.pagerAdapter.getItem(2);
        TestApp.waitUntil(() -> tomorrow.page == 1 && ids(tomorrow).equals(List.of("L2002")));
    }

    @Test
    public void jobCardOpensDetailsWhosePageReloadsTheJobs() {
        MyJobsFragment all = openAllJobs();
        // Tapping Details on the second card starts the lead page, with that job as JSON in the
        // leadsJsonStr extra.
        card(all.recyclerView, 1).findViewById(R.id.tv_newleads_details).performClick();
        TestApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertTrue(details.getStringExtra("leadsJsonStr").contains("\"id\":\"L2002\""));

        // Keeping the old list lets the wait below require a new list object, so a refresh that
        // kept the same list would not pass.
        List<?> shown = all.adapter.leads;
        ((LeadDetailsWebActivity) TestApp.start(details)).refreshLeadsList();
        TestApp.waitUntil(() -> all.adapter.leads != shown && all.adapter.leads.size() == 10);
    }

    @Test
    public void filterByDateRangeAndCompletedThenClear() {
        MyJobsFragment all = openAllJobs();
        TestApp.controller.pause().resume(); // the app went to the background and came back

        // The filter opens as a child fragment of HomeFragment, found under its class name as the
        // tag.
        home.filterIcon.performClick();
        TestApp.follow(main);
        MyJobsFilterFragment filter = (MyJobsFilterFragment) home.getChildFragmentManager()
                .findFragmentByTag(MyJobsFilterFragment.class.getName());
        // The range runs from three days ago to tomorrow, with status position 1, which the test
        // name calls Completed; only L2004 to L2006 match.
        pick(main, filter.fromDateView, -3);
        pick(main, filter.endDateView, 1);
        Spinner status = filter.getView().findViewById(R.id.jobStatusSpinner);
        status.setSelection(1);
        TestApp.follow(main);
        filter.getView().findViewById(R.id.applyAll).performClick();
        TestApp.waitUntil(() -> ids(all).equals(List.of("L2004", "L2005", "L2006")));

        // Clear All drops every filter and brings back the first page of ten jobs, led by L2003.
        home.filterIcon.performClick();
        TestApp.follow(main);
        ((MyJobsFilterFragment) home.getChildFragmentManager().findFragmentByTag(MyJobsFilterFragment.class.getName()))
                .getView().findViewById(R.id.clearAll).performClick();
        TestApp.waitUntil(() -> all.adapter.leads.size() == 10 && ids(all).get(0).equals("L2003"));
    }

    /** An end date alone is refused; the filter and its open date picker outlive a rotation, and the date picked counts. */
    @Test
    public void endDateAloneIsRefusedAndTheFilterOutlivesARotation() {
        openAllJobs();
        MyJobsFilterFragment.fromDate = MyJobsFilterFragment.endDate = MyJobsFilterFragment.jobStatusKey = null; // a fresh process
        home.filterIcon.performClick();
        TestApp.follow(main);
        MyJobsFilterFragment filter = (MyJobsFilterFragment) home.getChildFragmentManager()
                .findFragmentByTag(MyJobsFilterFragment.class.getName());
        // Only an end date is picked, so Apply shows a toast and the filter stays on screen.
        pick(main, filter.endDateView, 1);
        filter.getView().findViewById(R.id.applyAll).performClick();
        assertEquals("Incorrect Date Range", ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isAdded());

        filter.fromDateView.performClick();
        TestApp.follow(main);
        // recreate rebuilds the activity as a rotation would; the picker is then looked up in the
        // new activity's fragment manager under the tag from date.
        MainActivity rotated = (MainActivity) TestApp.controller.recreate().get();
        TestApp.follow(rotated);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("from date")).getDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked day is stored in the static field as day/month/year, with two-digit day and
        // month.
        assertEquals("05/03/2024", MyJobsFilterFragment.fromDate);
    }

    /** Opens the date picker from field and picks today + days. */
    static void pick(MainActivity main, TextView field, int days) {
        field.performClick();
        TestApp.follow(main);
        // Calendar.add rolls into the next or previous month as needed: on the 2nd, -3 gives a day
        // near the end of the month before.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // The click has just opened this picker, so it is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.follow(main);
    }
}
