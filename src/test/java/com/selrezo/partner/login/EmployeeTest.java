/*
 * Runs the employee path of the login flow, where the seed phone 9000000003 leads to the social
 * sign-in screen instead of an OTP. signIn taps the Google button and answers the started request
 * on Login.start through its Robolectric shadow. The tests then check where the app goes: the own
 * address reaches MainActivity and stores the partner id and the Google flags, while any other
 * address brings back the phone screen with a toast and no signed-in Google account.
 * Login.enterPhone must run first because it sets the shared Login.start and Login.server.
 */
package com.selrezo.partner.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.partner.fragments.PhoneNumberFragment;
import app.partner.fragments.SocialSignInFragment;
import app.partner.util.PrefsHelper;

/** S7: an employee's phone leads to Google sign-in, which must be the employee's own acme address. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {

    /**
     * Runs after every test, passed or failed, so the next test's enterPhone starts from
     * TestApp.closeAll rather than from this test's screens.
     */
    @After
    public void close() {
        TestApp.closeAll();
    }

    /** Taps Google sign-in on the sign-in screen and answers Google's screen with this account. */
    static void signIn(SocialSignInFragment screen, String email) {
        screen.signInButton.performClick();
        // The request is only there because of the click above; getNext consumes it, so each
        // signIn call reads exactly the request its own tap started.
        ShadowActivity.IntentForResult request = shadowOf(Login.start).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        // Answering with the request's own intent lets the activity route the result to its
        // sign-in handler; the two extras are the account that Google's screen would return.
        shadowOf(Login.start).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("displayName", "Vikram"));
    }

    @Test
    public void ownAcmeAccountLogsIn() {
        SocialSignInFragment screen = (SocialSignInFragment) Login.enterPhone(R.id.btn_login, "9000000003");
        // The user id is already stored once the phone is answered, before any Google sign-in has
        // happened.
        assertEquals("U7003", PrefsHelper.INSTANCE.getUserId());
        signIn(screen, "vikram.shah@acme.example");
        // Polls because the sign-in result is handled asynchronously; peek leaves the intent in
        // place so the next line can still take it.
        TestApp.waitUntil(() -> shadowOf(Login.start).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(Login.start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Login.start.isFinishing());
        assertEquals("P1003", PrefsHelper.INSTANCE.getPartnerId());
        assertEquals("vikram.shah@acme.example", PrefsHelper.INSTANCE.getString("login_email", ""));
        assertTrue(PrefsHelper.INSTANCE.getBoolean("is_google_logged_in", false));
    }

    /** Another acme address, or one outside acme, is refused with its toast, signed out and the screen closed. */
    @Test
    public void otherAccountsAreRefused() {
        SocialSignInFragment screen = (SocialSignInFragment) Login.enterPhone(R.id.btn_login, "9000000003");
        signIn(screen, "asha.rao@acme.example");
        TestApp.waitUntil(() -> Login.top() instanceof PhoneNumberFragment);
        assertEquals("Login with your correct phone number", Login.toast());
        assertNull(GoogleSignIn.getLastSignedInAccount(Login.start));

        // The login button was already tapped once in enterPhone, so a second tap within the 1 s
        // window would be dropped.
        Login.waitDebounce();
        ((PhoneNumberFragment) Login.top()).loginButton.performClick();
        TestApp.waitUntil(() -> Login.top() instanceof SocialSignInFragment);
        signIn((SocialSignInFragment) Login.top(), "vikram.shah@gmail.com");
        TestApp.waitUntil(() -> Login.top() instanceof PhoneNumberFragment);
        assertEquals("Please login with your acme Id", Login.toast());
        assertNull(GoogleSignIn.getLastSignedInAccount(Login.start));
        // Neither account was accepted, so no partner id was ever written.
        assertNull(PrefsHelper.INSTANCE.getPartnerId());
    }
}
