/*
 * Covers the partner login by phone and OTP from a fresh install. The tests check the otp/send
 * fields and a wrong code kept on the OTP screen. They then check the right code reaching
 * MainActivity with the partner's prefs stored, and an SMS that fills in and submits the code by
 * itself. Other tests cover the session-recording settings saved from the database, the on-device
 * checks of phone length and code length, and resend. Each test goes through Login, whose static
 * backend and activity are reset by close.
 */
package com.selrezo.partner.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.partner.fragments.OtpFragment;
import app.partner.fragments.PhoneNumberFragment;
import app.partner.util.PrefsHelper;

/** S5, S6, S8, S9: a partner logs in with phone and OTP from a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void close() {
        TestApp.closeAll();
    }

    @Test
    public void phoneAndOtpLogPartnerIn() {
        OtpFragment otp = (OtpFragment) Login.enterPhone(R.id.btn_login, "9000000001");
        Map<String, String> sent = Login.server.received("otp/send").get(0);
        assertEquals("login", sent.get("type"));
        assertEquals("HS_PARTNER_LOGIN", sent.get("otpType"));
        assertEquals("OTP has been sent to 9000000001", otp.sentToText.getText().toString());

        // Picks a code that is surely wrong: "000000", unless that happens to be the real one, in
        // which case "111111".
        Login.submit(otp, "000000".equals(Login.server.otpFor("9000000001")) ? "111111" : "000000");
        TestApp.waitUntil(() -> otp.errorText.getVisibility() == View.VISIBLE);
        assertEquals("Incorrect OTP", otp.errorText.getText().toString());
        // A wrong code keeps the very same OTP fragment on top.
        assertSame(otp, Login.top());

        // The submit button was already tapped above, so without the wait the second tap would
        // fall inside the 1 s debounce.
        Login.waitDebounce();
        Login.submit(otp, Login.server.otpFor("9000000001"));
        TestApp.waitUntil(() -> shadowOf(Login.start).peekNextStartedActivity() != null);
        Intent next = shadowOf(Login.start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Login.start.isFinishing());
        assertEquals("P1001", PrefsHelper.INSTANCE.getPartnerId());
        assertEquals("9000000001", PrefsHelper.INSTANCE.getString("partnerPhone", ""));
        assertEquals("Ravi Kumar", PrefsHelper.INSTANCE.getString("userFullName", ""));
        // Starting the captured intent shows that MainActivity opens with the prefs just stored.
        assertTrue(TestApp.start(next) instanceof MainActivity);
    }

    /** S9: the SMS with the code, as the SMS Retriever hands it over, fills the OTP box and submits it. */
    @Test
    public void smsFillsAndSubmitsTheCode() {
        OtpFragment otp = (OtpFragment) Login.enterPhone(R.id.btn_login, "9000000001");
        String code = Login.server.otpFor("9000000001");
        // The message carries the code between the "<#> " prefix and the trailing app hash; the
        // call returns true once the message has been delivered.
        assertTrue(SmsRetrieverClient.receiveSms("<#> " + code + " is your OTP for Acme Partner. FA+9qCX9VSu"));
        TestApp.waitUntil(() -> shadowOf(Login.start).peekNextStartedActivity() != null);
        assertEquals(code, otp.otpView.getText().toString());
        // The validate request carrying this code shows that the app submitted it on its own, with
        // no tap.
        assertEquals(code, Login.server.received("otp/validate").get(0).get("otp"));
        assertEquals(MainActivity.class.getName(), shadowOf(Login.start).getNextStartedActivity().getComponent().getClassName());
    }

    /** The get-started screen keeps the database's session-recording settings in the prefs. */
    @Test
    public void getStartedStoresSmartLookSettings() {
        TestApp.backend();
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("partnerApp").child("smartLook");
        // Writes the node that the get-started screen reads; the finally block clears it, so later
        // tests don't inherit it.
        node.setValue(Map.of("enabled", true, "projectKey", "key-1"));
        try {
            TestApp.launch();
            TestApp.waitUntil(() -> PrefsHelper.INSTANCE.getString("smart_look_data", null) != null);
            // The prefs hold the node as a JSON string, with its keys in this order.
            assertEquals("{\"enabled\":true,\"projectKey\":\"key-1\"}", PrefsHelper.INSTANCE.getString("smart_look_data", null));
        } finally {
            node.setValue(null);
        }
    }

    @Test
    public void shortPhoneShowsErrorAndSendsNothing() {
        PhoneNumberFragment phone = Login.phoneScreen(R.id.btn_login);
        // Nine digits are refused; the ten-digit phone below is accepted.
        phone.phoneInput.setText("900000000");
        phone.loginButton.performClick();
        TestApp.waitUntil(() -> phone.phoneLayout.getError() != null);
        assertEquals("Please enter a valid phone number", phone.phoneLayout.getError().toString());
        assertTrue(Login.server.received("otp/send").isEmpty());
        phone.phoneInput.setText("9000000001");
        // Changing the text clears the error without another tap.
        assertFalse(phone.phoneLayout.isErrorEnabled());
    }

    /** An incomplete code is refused on the device; typing clears the error; resend sends a new code. */
    @Test
    public void otpScreenChecksCodeAndResends() {
        OtpFragment otp = (OtpFragment) Login.enterPhone(R.id.btn_login, "9000000001");
        // Three digits fail the length check on the device, so otp/validate is never called.
        Login.submit(otp, "123");
        assertEquals("Please enter the complete OTP", otp.errorText.getText().toString());
        assertTrue(Login.server.received("otp/validate").isEmpty());
        otp.otpView.setText("1234");
        // Typing again hides the error completely (GONE, not INVISIBLE).
        assertEquals(View.GONE, otp.errorText.getVisibility());

        otp.resendText.performClick();
        // Resend sends a second otp/send for the same phone.
        TestApp.waitUntil(() -> Login.server.received("otp/send").size() == 2);
        assertEquals("9000000001", Login.server.received("otp/send").get(1).get("phone"));
    }
}
