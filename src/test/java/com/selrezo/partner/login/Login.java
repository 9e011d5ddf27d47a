/*
 * Walks a fresh install to the phone screen and offers the steps the login tests repeat.
 * phoneScreen starts a new backend and the launcher activity, taps login or register and waits for
 * PhoneNumberFragment. enterPhone then submits a phone and returns whichever fragment replaces it.
 * top, submit and toast all read the static start that phoneScreen sets, so one of those two must
 * run first in each test.
 */
package com.selrezo.partner.login;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.GetStartedActivity;

import org.robolectric.shadows.ShadowToast;

import app.partner.fragments.OtpFragment;
import app.partner.fragments.PhoneNumberFragment;
import backend.BackendServer;

/** A fresh install as a new user meets it: the app from its launcher, the get-started screen, the phone screen. */
final class Login {
    /**
     * Both fields are replaced on every phoneScreen call; they hold only the current test's
     * backend and activity.
     */
    static BackendServer server;
    static GetStartedActivity start;

    private Login() {
    }

    /** Starts the app fresh and taps login (R.id.btn_login) or register (R.id.tv_register). */
    static PhoneNumberFragment phoneScreen(int button) {
        server = TestApp.backend();
        start = (GetStartedActivity) TestApp.launch();
        start.findViewById(button).performClick();
        TestApp.waitUntil(() -> top() instanceof PhoneNumberFragment);
        return (PhoneNumberFragment) top();
    }

    /** Enters the phone, taps the button and returns the screen that the answer opens. */
    static Fragment enterPhone(int button, String phone) {
        PhoneNumberFragment screen = phoneScreen(button);
        screen.phoneInput.setText(phone);
        screen.loginButton.performClick();
        // Waits for the container to hold something other than the phone screen, which may be an
        // OTP screen or the social sign-in screen, depending on the phone.
        TestApp.waitUntil(() -> top() != screen);
        return top();
    }

    static Fragment top() {
        return start.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Types the code into the OTP box and taps submit. */
    static void submit(OtpFragment otp, String code) {
        otp.otpView.setText(code);
        otp.submitButton.performClick();
    }

    /** Text of the app's last toast. */
    static String toast() {
        // The app's toasts use a custom view with R.id.textToShow; if no toast was shown,
        // getLatestToast gives null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString();
    }

    /** A second tap on the same debounced listener passes only after its 1 s window. */
    static void waitDebounce() {
        try {
            // Sleeps 1100 ms of real time, 100 ms past the window. An interruption becomes an
            // AssertionError, so the test fails instead of tapping too early.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
