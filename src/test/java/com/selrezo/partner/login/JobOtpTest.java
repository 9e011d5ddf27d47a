/*
 * Starts a movers-only job the way a partner does. After logging in the seed partner P1003, the
 * test opens the first lead on the jobs tab in HybridWebActivity. It then calls the page's
 * "AndroidApp" bridge to open the OTP screen in GetStartedActivity. The countdown service that the
 * screen requests is started by hand; only then does the backend send the customer's OTP, and the
 * resend label counts down 60 s on the looper clock. Submitting the code stops the service, closes
 * the screen and tells the lead page through a javascript: URL.
 */
package com.selrezo.partner.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.services.CountdownTimerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import app.hybrid.HybridWebActivity;
import app.partner.fragments.HomeFragment;
import app.partner.fragments.MyJobsFragment;
import app.partner.fragments.OtpFragment;
import backend.BackendServer;

/** J4, J5, J6: a movers-only job started with the customer's OTP from its lead page. */
@RunWith(RobolectricTestRunner.class)
public class JobOtpTest {

    @After
    public void close() {
        TestApp.closeAll();
    }

    @Test
    public void customerCodeStartsTheJob() {
        BackendServer server = TestApp.backend();
        // Stores the login state for seed partner P1003 on the backend that this test reads from.
        TestApp.logIn(server, "P1003", "9000000003");
        MainActivity main = (MainActivity) TestApp.launch();
        // Takes the pager's first page as the jobs list; the cast fails if the first tab holds
        // anything else.
        MyJobsFragment jobs = (MyJobsFragment) ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).pagerAdapter.getItem(0);
        TestApp.waitUntil(() -> jobs.adapter.leads.size() == 1);
        // Lets the RecyclerView lay out its rows, so the view holder for position 0 exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        jobs.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_newleads).performClick();
        HybridWebActivity lead = (HybridWebActivity) TestApp.start(shadowOf(main).getNextStartedActivity());

        // The object registered as "AndroidApp" is the activity itself, so calling it directly
        // stands in for the lead page's script.
        HybridWebActivity page = (HybridWebActivity) shadowOf(lead.webView).getJavascriptInterface("AndroidApp");
        // The first argument shows up in sentToText and the third becomes the submit button's
        // label, as the checks below confirm.
        page.openOTPScreen("Om Prakash", "9800000015", "Start the Job", "HOME_STORE_LEAD", "Servicing", true);
        GetStartedActivity screen = (GetStartedActivity) TestApp.start(shadowOf(lead).getNextStartedActivity());
        OtpFragment otp = (OtpFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Start the Job", otp.submitButton.getText().toString());
        assertEquals("OTP has been sent to Om Prakash", otp.sentToText.getText().toString());
        // The fare text is filled in once the backend answers, so the test waits for any text
        // before comparing it.
        TestApp.waitUntil(() -> otp.subHeading.getText().length() > 0);
        assertEquals("Base fare covers 10.0 km and 2.0 hrs. Extra time: ₹300.0 per hr. Extra distance: ₹25.0 per km.",
                otp.subHeading.getText().toString());
        assertEquals(View.VISIBLE, otp.additionalInfoLayout.getVisibility());

        // Robolectric only records a started service, so the test starts it itself; the OTP is
        // sent only once this service has been started.
        Intent countdown = shadowOf(screen).getNextStartedService();
        assertEquals(CountdownTimerService.class.getName(), countdown.getComponent().getClassName());
        Robolectric.buildService(CountdownTimerService.class, countdown).create().startCommand(0, 1);
        TestApp.waitUntil(() -> server.otpFor("9800000015") != null);
        Map<String, String> sent = server.received("otp/send").get(0);
        assertEquals("start_job", sent.get("type"));
        assertEquals("HS_PARTNER_START_JOB", sent.get("otpType"));
        assertEquals("Packers & Movers", sent.get("service"));
        assertEquals("false", sent.get("isInspection"));
        // After 1 s of the looper clock the label reads 00:59, and after 60 s in total it becomes
        // the plain resend label, so the countdown lasts 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Resend OTP in 00:59", otp.resendText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("Resend OTP", otp.resendText.getText().toString());

        Login.submit(otp, server.otpFor("9800000015"));
        // The right code stops the countdown service before the screen finishes.
        assertEquals(CountdownTimerService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        TestApp.waitUntil(screen::isFinishing);
        assertEquals("start_job", server.received("otp/validate").get(0).get("type"));
        // The lead page learns of the verification through this javascript: URL loaded into its
        // WebView.
        assertEquals("javascript:window.mobile.dispatchEvent('OTPVerifiedForJob')", shadowOf(lead.webView).getLastLoadedUrl());
    }
}
