/*
 * Calls HybridWebActivity's AndroidApp bridge methods directly, as the page's JavaScript would. It
 * checks what comes back: replies sent into the WebView, toasts, dialogs, the action bar, Back
 * handling, started intents and EventBus posts. Web logs in, opens pages and captures the
 * JavaScript sent to the WebView. listen() registers a Bus subscriber that records EventBus posts;
 * stopListening() unregisters every one after each test, so no listener outlives its test.
 */
package com.selrezo.partner.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.hybridWebView.MyCalendarWebActivity;
import com.selrezo.partner.models.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;

/** HybridWebActivity's AndroidApp bridge (JS1-JS3, JS8-JS18, JS21, JS22, JS24), called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void pageGetsPartnerVersionCookiesAndEnumMap() {
        Web.logIn("9000000001");
        // Clears the cached config, so the enumMap reply below is "{}".
        LeadCache.getInstance().configObject = null;
        MyCalendarWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        assertEquals("{\"userId\":\"U7001\",\"partnerId\":\"P1001\",\"userFullName\":\"Ravi Kumar\",\"userEmail\":"
                        + "\"ravi.kumar@example.com\",\"userPhone\":\"9000000001\",\"businessName\":\"\",\"isSupervisor\":false,"
                        + "\"companyId\":\"C501\",\"services\":[\"PEST_CONTROL\",\"CLEANING\"]}",
                Web.reply(page.webView, page::sendMePartnerDetails, "partnerDetails"));
        assertEquals("{\"versionName\":\"2.3.76\",\"versionCode\":110}",
                Web.reply(page.webView, page::sendVersionDetails, "appVersionDetails"));
        assertTrue(Web.reply(page.webView, page::sendMeData, "appCookies").contains("nbDevice=app; sourceApp=Android"));
        assertEquals("{}", Web.reply(page.webView, page::sendMeEnumMap, "enumMap"));
    }

    @Test
    public void installStatusToastsAlertTitleActionBarAndConsole() throws InterruptedException {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        // Takes a comma-separated list of package names and returns one entry per name, in the
        // same order. Here isInstalled is true only for the app's own package.
        assertEquals("[{\"packageName\":\"com.selrezo.partner\",\"isInstalled\":true},"
                        + "{\"packageName\":\"com.example.absent\",\"isInstalled\":false}]",
                page.getAppInstallStatus("com.selrezo.partner,com.example.absent"));
        page.showToast("green", "Job saved", 1);
        assertEquals("Job saved", Web.toast());
        page.showToast("red", "Job failed", 1);
        assertEquals("Job failed", Web.toast());
        // Only "green" and "red" show a toast. "blue" shows nothing, so the latest toast is still
        // "Job failed".
        page.showToast("blue", "Ignored", 1);
        assertEquals("Job failed", Web.toast());
        // Called from a separate thread, as JavaScript interface calls are. After join, Web.idle()
        // runs the dialog work posted to the main looper.
        Thread bridge = new Thread(() -> page.showAlert("Reach by 10"));
        bridge.start();
        bridge.join();
        Web.idle();
        assertEquals("Reach by 10", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The title loses its surrounding space and newline before it is shown.
        page.setTitle(" My jobs\n");
        page.toggleActionBar(false);
        Web.idle();
        assertEquals("My jobs", page.getSupportActionBar().getTitle().toString());
        assertFalse(page.getSupportActionBar().isShowing());
        // The message is escaped for a double-quoted JavaScript string: inner double quotes become
        // \" and the apostrophe stays as it is.
        assertEquals("javascript:console.log(\"it's \\\"ok\\\"\");", Web.sent(page.webView, () -> page.consoleLog("it's \"ok\"")).get(0));
    }

    /** Back finishes until the page hides the loader, then goes to the page (not on screens that always finish). */
    @Test
    public void loaderBackAndClose() {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        // While the loader shows, Back finishes the activity. Once the page hides the loader, Back
        // is sent to the page as the "back" event instead.
        page.showLoader(true);
        assertEquals(View.VISIBLE, page.loaderLayout.getVisibility());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        HybridWebActivity page2 = Web.open(Web.intent(MyCalendarWebActivity.class));
        page2.showLoader(false);
        assertEquals(View.GONE, page2.loaderLayout.getVisibility());
        assertEquals(Web.event("back"), Web.sent(page2.webView, page2::onBackPressed).get(0));
        assertFalse(page2.isFinishing());
        List<Object> posted = listen();
        // Posts its argument on EventBus and then finishes the activity.
        page2.closeActivity("jobDone");
        assertEquals("jobDone", posted.get(0));
        assertTrue(page2.isFinishing());

        // The auction screen finishes on Back even with the loader hidden.
        HybridWebActivity auctions = Web.open(Web.intent(ClaimAuctionWebActivity.class));
        auctions.showLoader(false);
        auctions.onBackPressed();
        assertTrue(auctions.isFinishing());
    }

    @Test
    public void pageOpensLeadMapPdfOtpAndRefreshesLists() throws Exception {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        page.openLeadDetails("L2001");
        Intent lead = Web.nextStarted();
        assertEquals(LeadDetailsWebActivity.class.getName(), lead.getComponent().getClassName());
        assertEquals("L2001", lead.getStringExtra("leadId"));

        // Registers a maps activity with an http VIEW filter, so openMap finds it and sets its
        // package on the intent.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(maps, view);
        page.openMap("12.97", "77.59", "Church Street");
        Intent map = Web.nextStarted();
        assertEquals(maps.getPackageName(), map.getPackage());
        // Latitude, longitude and label are combined as q=12.97,77.59(Church Street).
        assertEquals("http://maps.google.com/maps?q=12.97,77.59(Church Street)", map.getDataString());

        page.startDownloadPDF("https://files.example/invoice.pdf");
        Intent pdf = Web.nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://files.example/invoice.pdf", pdf.getDataString());
        // An empty URL starts nothing, so no intent is queued.
        page.startDownloadPDF("");
        assertNull(Web.nextStarted());

        List<Object> posted = listen();
        page.refreshLeadsList();
        assertEquals(1003, ((Response) posted.get(0)).getStatusCode());

        // The config maps a lead-type key to its display name, so openOTPScreen sends "Pest
        // Control" instead of the key.
        LeadCache.getInstance().configObject = new JSONObject().put("HS_PEST_CONTROL_LEAD", "Pest Control");
        page.openOTPScreen("Rahul Bose", "9811111111", "Start job", "HS_PEST_CONTROL_LEAD", "PEST_CONTROL", true);
        Intent otp = Web.nextStarted();
        assertEquals(GetStartedActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getBooleanExtra("openOTPScreen", false));
        assertEquals("9811111111", otp.getStringExtra("phoneNumber"));
        assertEquals("Pest Control", otp.getStringExtra("leadType"));
        assertTrue(otp.getBooleanExtra("startJob", false));
    }

    /**
     * Holds every Bus that listen() registers during a test, so stopListening() can unregister
     * them all. It is static, so it must be cleared after each test.
     */
    private static final List<Bus> buses = new ArrayList<>();

    /** Everything posted on the app's EventBus from now on, until the test ends. */
    private static List<Object> listen() {
        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        buses.add(bus);
        return bus.posted;
    }

    @After
    public void stopListening() {
        for (Bus bus : buses) {
            EventBus.getDefault().unregister(bus);
        }
        buses.clear();
    }

    public static final class Bus {
        /**
         * Receives every event posted on the default bus while registered, because its subscriber
         * takes Object.
         */
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }
    }
}
