/*
 * Tests the lead screens through the page's side of the bridge, run against the loopback backend.
 * Each test logs a seed partner in and opens a screen from an intent, the way the app sends it. It
 * then checks two things: the requests the backend logged, and the javascript: URLs the WebView
 * was handed. The otpVerified helper posts a 1002 Response on the default EventBus. Each lead
 * screen here is expected to answer it with the OTPVerifiedForJob event, and WebScreensTest reuses
 * the helper for the same check.
 */
package com.selrezo.partner.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.hybridWebView.LeadIdAndDetailWebActivity;
import com.selrezo.partner.hybridWebView.MyCalendarWebActivity;
import com.selrezo.partner.models.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;

/** L4 lead details by id, L13 the lead page from the calendar, J6 the verified job OTP sent to both. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailsTest {

    @Test
    public void leadIdFromThePageFetchesTheLeadAndLoadsItsPage() throws Exception {
        // The partnerId expected in the lead request below is the id this phone logs in as, P1003.
        Web.logIn("9000000003");
        HybridWebActivity calendar = Web.open(Web.intent(MyCalendarWebActivity.class));
        calendar.openLeadDetails("L2015");
        LeadDetailsWebActivity lead = Web.open(Web.nextStarted());
        // Polls until the screen has loaded the pnm page, and only then reads the backend's log,
        // so the lead fetch that comes before the page load is expected to be there.
        TestApp.waitUntil(() -> (Web.server.authUrl() + "hs-app/pnm").equals(shadowOf(lead.webView).getLastLoadedUrl()));
        // received matches on the path suffix, and get(0) is the oldest such request, the first
        // page of the jobs list.
        Map<String, String> asked = Web.server.received("partner/jobs/0").get(0);
        assertEquals("L2015", asked.get("leadId"));
        assertEquals("P1003", asked.get("partnerId"));

        // reply unwraps the quoted JSON string from the event URL. The expected side is passed
        // through org.json so both texts are serialized the same way.
        assertEquals(new JSONObject(Web.server.lead("L2015")).toString(), Web.reply(lead.webView, lead::sendMeData, "leadDetails"));
        // With the config cleared, sendMeEnumMap is expected to hand the WebView no URL at all, so
        // the list is empty.
        LeadCache.getInstance().configObject = null;
        assertEquals(0, Web.sent(lead.webView, lead::sendMeEnumMap).size());
        assertEquals(Web.event("OTPVerifiedForJob"), Web.sent(lead.webView, LeadDetailsTest::otpVerified).get(0));
    }

    @Test
    public void unknownLeadIsRetriedThenMyJobsOpens() {
        Web.logIn("9000000001");
        Web.open(new Intent(TestApp.context(), LeadDetailsWebActivity.class).putExtra("leadId", "L9999"));
        // Each failed parse waits 2 s on the main looper's clock before the next request.
        TestApp.waitUntil(() -> {
            // Each poll moves the looper clock on by 500 ms. Four fetches mean three 2 s waits, 6
            // s in all, so at least twelve polls run before MainActivity's intent is queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        // Every fetch of the unknown lead is logged: four in all before the screen gives up.
        assertEquals(4, Web.server.received("partner/jobs/0").size());
        // nextStarted consumes the intent that the loop above only peeked at.
        Intent myJobs = Web.nextStarted();
        assertEquals(MainActivity.class.getName(), myJobs.getComponent().getClassName());
        assertEquals("MY_JOBS", myJobs.getStringExtra("deepLink"));
    }

    @Test
    public void calendarOpensTheLeadPageById() {
        Web.logIn("9000000001");
        MyCalendarWebActivity calendar = Web.open(Web.intent(MyCalendarWebActivity.class));
        calendar.openLeadDetailsUsingLeadId("L2001");
        LeadIdAndDetailWebActivity lead = Web.open(Web.nextStarted());
        // Web.url is the URL loaded in onCreate, so it shows the lead id carried into the page's
        // query.
        assertEquals(Web.server.authUrl() + "home-service/mobile/partner?leadid=L2001", Web.url);
        // A screen opened from the calendar gets the deepLink event with the literal null as its
        // data.
        assertEquals(Web.event("deepLink", "null"), Web.sent(lead.webView, lead::sendMeDeepLink).get(0));
        assertEquals(Web.event("OTPVerifiedForJob"), Web.sent(lead.webView, LeadDetailsTest::otpVerified).get(0));
    }

    /** The 1002 event the job OTP screen posts once the customer's code is verified. */
    static void otpVerified() {
        Response verified = new Response();
        verified.setStatusCode(1002);
        // Web.sent drains the main looper after this post, so a subscriber that hands its work
        // back to the main thread is still caught.
        EventBus.getDefault().post(verified);
    }
}
