/*
 * Tests the hybrid web screens as the app opens them: from the side menu, from the dashboard tab's
 * page and straight from their manifest entries. Each test logs a seed partner in and opens
 * screens through Web.open, which records the URL loaded in onCreate. It checks those URLs against
 * the backend's base URL, plus the cookies, bridge replies and toasts each screen produces. The
 * dashboard tab is a fragment whose page object is the fragment itself, so its bridge methods are
 * called directly.
 */
package com.selrezo.partner.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.MyPerformanceActivity;
import com.selrezo.partner.activities.PackingInstructionsActivity;
import com.selrezo.partner.activities.ReferAppActivity;
import com.selrezo.partner.hybridWebView.CommonWebView;
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity;
import com.selrezo.partner.hybridWebView.MyLeadsWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.lead.LeadCache;
import app.partner.fragments.HybridWebFragment;

/** H1's twelve screens, each opened as the app opens it, on the base URL of the prefs; H2's page bridges; H3. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** L8, L9, L10, J7, W3, P5 from the side menu, with H1's cookies for the base host. */
    @Test
    public void menuRowsOpenTheirPagesWithTheAppCookies() {
        Web.logIn("9000000001");
        // Cookies stored in prefs before launch, so the screens can copy them into CookieManager
        // for the base host.
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit()
                .putStringSet("PREF_COOKIES", new HashSet<>(Arrays.asList("city=blr", "nbDevice=desktop")))
                .putString("SPRING_SECURITY_REMEMBER_ME_COOKIE", "SPRING_SECURITY_REMEMBER_ME_COOKIE=tok42").commit();
        Activity main = TestApp.launch();
        // Opens the side menu, and the wait lets its rows inflate before they are clicked.
        main.findViewById(R.id.ivHamburger).performClick();
        TestApp.waitUntil(() -> main.findViewById(R.id.tv_menu_profile) != null);
        String base = Web.server.authUrl();
        // Each row pairs a menu view id with the path expected after the base URL.
        Object[][] rows = {
                {R.id.rl_menu_my_earnings, "home-service/mobile/partner?partner_earning"},
                {R.id.tv_menu_my_supervisor, "hs-app/pnm?&my_supervisors"},
                {R.id.tv_menu_my_calendar, "home-service/mobile/partner?&my_calendar"},
                {R.id.rlClaimAuction, "home-service/mobile/partner?pnm_auctions"},
                {R.id.rl_menu_claim_cleaning_jobs, "home-service/mobile/partner?cleaning_offer"},
                {R.id.rl_menu_claim_cleaning_jobs_bidding, "home-service/mobile/partner?pnm_intercity_auction_bidding"},
        };
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            // peek leaves the intent queued for Web.open; getNextStartedActivity then consumes it,
            // so the next row sees only its own intent.
            TestApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertNotNull(Web.open(shadowOf(main).getNextStartedActivity()));
            assertEquals(base + row[1], Web.url);
        }
        String cookies = CookieManager.getInstance().getCookie(base);
        // The stored nbDevice=desktop is expected as nbDevice=app, so the app's value replaces the
        // stored one. city and the remember-me value pass through unchanged.
        for (String c : new String[]{"city=blr", "nbDevice=app", "sourceApp=Android", "headerFalse=true",
                "partnerAppVersion=2.3.76", "SPRING_SECURITY_REMEMBER_ME_COOKIE=tok42"}) {
            assertTrue(cookies, cookies.contains(c));
        }
        String session = PreferenceManager.getDefaultSharedPreferences(TestApp.context()).getString("JSESSION", null);
        // The pref holds a cookie string. Splitting on = or ; turns JSESSION=abc; Path=/ into
        // JSESSION, abc, Path, / and takes abc.
        assertTrue(CookieManager.getInstance().getCookie(".partnerapp.example").contains("JSESSION=" + session.split("[=;]")[1]));
    }

    /** H2 on the home's fourth tab: W5, J8, W3, P3, N23 and the help desk from the page, and its own bridges. */
    @Test
    public void dashboardPageOpensItsScreensAndAnswers() {
        Web.logIn("9000000001");
        MainActivity main = (MainActivity) TestApp.launch();
        // The config must be loaded before the tab is shown, since sendMeEnumMap is compared with
        // it below.
        TestApp.waitUntil(() -> LeadCache.getInstance().configObject != null);
        main.bottomNavigation.setSelectedItemId(R.id.action_item4);
        Web.idle();
        HybridWebFragment tab = (HybridWebFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Unlike the screens, the tab's page is on a fixed host and not on the prefs' base URL.
        assertEquals("https://www.partnerhub.example/home-service/mobile/partner?",
                shadowOf(tab.getWebView()).getLastLoadedUrl());
        // The AndroidApp object of the tab's WebView is the fragment itself, so its bridge methods
        // are called on it.
        HybridWebFragment page = (HybridWebFragment) Web.page(tab.getWebView());
        WebView view = tab.getWebView();
        String base = Web.server.authUrl();

        page.mySubscriptions();
        Web.open(Web.nextStarted());
        assertEquals(base + "home-service/mobile/partner?partner_mySubscriptions", Web.url);
        page.applyLeave();
        Web.open(Web.nextStarted());
        assertEquals(base + "home-service/mobile/partner?partner_applyLeave", Web.url);
        page.seeEarningInDetail();
        assertEquals(MyEarningsWebActivity.class.getName(), Web.nextStarted().getComponent().getClassName());
        page.openShareAndEarn();
        assertEquals(ReferAppActivity.class.getName(), Web.nextStarted().getComponent().getClassName());
        page.openAppSettings();
        assertEquals(ActivityNotificationTroubleshoot.class.getName(), Web.nextStarted().getComponent().getClassName());
        // The help desk number is expected to gain a + prefix and to go out as ACTION_DIAL,
        // whereas a tel: link inside a page goes out as ACTION_VIEW.
        page.openHelpDesk("918000000000");
        Intent dial = Web.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+918000000000", dial.getDataString());

        assertTrue(Web.reply(view, page::sendMePartnerDetails, "partnerDetails").contains("\"partnerId\":\"P1001\""));
        assertEquals(LeadCache.getInstance().configObject.toString(), Web.reply(view, page::sendMeEnumMap, "enumMap"));
        // The text is passed as a quoted JavaScript string inside console.log.
        assertEquals("javascript:console.log(\"ready\");", Web.sent(view, () -> page.consoleLog("ready")).get(0));
        // On the dashboard an https link is taken over (true) and loaded into the same view,
        // whereas a screen's client leaves such links to the WebView.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.partnerhub.example/jobs"));
        assertEquals("https://www.partnerhub.example/jobs", shadowOf(view).getLastLoadedUrl());
        // The answer is a JSON array with one entry per package asked about.
        assertEquals("[{\"packageName\":\"com.selrezo.partner\",\"isInstalled\":true}]", page.getAppInstallStatus("com.selrezo.partner"));
        page.showLoader(false);
        // Idling lets the loader change run before the visibility is read.
        Web.idle();
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.webProgressBar).getVisibility());
    }

    /** L12, P6 and J9: screens no menu or route opens, started through their manifest entries. */
    @Test
    public void screensWithoutARouteLoadTheirPages() {
        Web.logIn("9000000001");
        String base = Web.server.authUrl();
        // With no config, MyLeads sends no enumMap event, yet MyPerformance still answers with an
        // empty object.
        LeadCache.getInstance().configObject = null;
        // The leadId extra is appended to the page's query as leadid.
        MyLeadsWebActivity leads = Web.open(Web.intent(MyLeadsWebActivity.class).putExtra("leadId", "L2001"));
        assertEquals(base + "home-service/mobile/partner?&myleads&leadid=L2001", Web.url);
        assertTrue(Web.sent(leads.webView, leads::sendMeEnumMap).isEmpty());
        assertEquals(Web.event("OTPVerifiedForJob"), Web.sent(leads.webView, LeadDetailsTest::otpVerified).get(0));

        MyPerformanceActivity performance = Web.open(Web.intent(MyPerformanceActivity.class));
        assertEquals(base + "hs-app/pnm?partner_performance=true", Web.url);
        assertEquals("{}", Web.reply(performance.webView, performance::sendMeEnumMap, "enumMap"));
        Web.open(Web.intent(PackingInstructionsActivity.class));
        assertEquals(base + "hs-app/pnm?pnm_packaging=true", Web.url);
    }

    /** H3: CommonWebView as the sign-up's terms link opens it; an empty URL and a missing one show their toasts. */
    @Test
    public void commonWebViewLoadsAValidUrlOnly() {
        Web.logIn("9000000001");
        String terms = "https://www.acme.example/terms-and-condition?headerFalse=true";
        CommonWebView page = Web.open(Web.intent(CommonWebView.class).putExtra("webUrl", terms));
        assertEquals(terms, Web.url);
        // The action bar title is expected to be Terms and Conditions for this link.
        assertEquals("Terms and Conditions", page.getSupportActionBar().getTitle().toString());

        page = Web.open(Web.intent(CommonWebView.class).putExtra("webUrl", ""));
        // An empty URL shows Invalid url but leaves the screen open.
        assertEquals("Invalid url", Web.toast());
        assertFalse(page.isFinishing());
        page = Web.open(Web.intent(CommonWebView.class));
        // A missing extra shows No url found and finishes the screen.
        assertEquals("No url found", Web.toast());
        assertTrue(page.isFinishing());
    }
}
