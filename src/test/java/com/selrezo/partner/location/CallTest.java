/*
 * Exercises the web screen's calling bridge. openDialer with a name takes the masked-call path,
 * which posts to a fixed call-bridge host that fails here, so the tests count that host's logged
 * errors to know how many requests went out. The timer dialog the bridge would show on success is
 * built by showTimer instead. It shares the static HybridWebActivity.callTimerDialog and
 * AppController.instance.retryCount with the code under test. The call_timer_key and
 * retry_count_key preferences are written before the screen opens.
 */
package com.selrezo.partner.location;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.hybrid.HybridWebActivity;
import app.hybrid.WebHostHolder;
import app.timer.CallTimerDialogFragment;

/** C1 masked call (JS6), C2 direct dial (JS7), C3 the call timer dialog, C4 closing it when the call rings. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** Bridge requests that failed at the fixed call-bridge host (it is not reachable here). */
    private static long bridgeErrors() {
        // Counts ERROR log entries whose throwable text names the bridge host. Each masked call
        // leaves one, so 1 and then 2 mark the first and second requests.
        return ShadowLog.getLogs().stream()
                .filter(l -> l.type == Log.ERROR && String.valueOf(l.throwable).contains("calls.partnerapp.example")).count();
    }

    private static HybridWebActivity dialing(int timerSeconds) {
        // commit writes synchronously, so the timer length and retry count are stored before the
        // screen and the dialog read them.
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit()
                .putInt("call_timer_key", timerSeconds).putInt("retry_count_key", 3).commit();
        HybridWebActivity web = Web.open(READ_PHONE_STATE);
        web.openDialer("+91 98000 00001", "Kumar Home Services");
        // The loader is shown as soon as the masked call starts, before the bridge answers.
        assertEquals(View.VISIBLE, web.loaderLayout.getVisibility());
        // The bridge request runs off the main thread, so the test polls until its error has been
        // logged.
        TestApp.waitUntil(() -> bridgeErrors() == 1);
        return web;
    }

    /** The timer dialog as callApiFromServer shows it when the bridge answers 200. */
    private static CallTimerDialogFragment showTimer(HybridWebActivity web) {
        // Stored in the static field the code under test uses for the dialog, and given a
        // WebHostHolder over the activity so the dialog's buttons reach the screen.
        HybridWebActivity.callTimerDialog = new CallTimerDialogFragment();
        HybridWebActivity.callTimerDialog.setCancelable(true);
        HybridWebActivity.callTimerDialog.listener = new WebHostHolder(web);
        HybridWebActivity.callTimerDialog.show(web.getSupportFragmentManager(), CallTimerDialogFragment.class.getName());
        // Idling runs the pending fragment transaction, so getView and isAdded reflect the shown
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return HybridWebActivity.callTimerDialog;
    }

    @Test
    public void maskedCallSendsTheBridgeRequestAndDialsNothing() {
        HybridWebActivity web = dialing(15);
        // The masked path starts no dial activity.
        assertNull(shadowOf(web).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the failed request's callback has run on the main looper, the loader is hidden
        // again.
        assertEquals(View.GONE, web.loaderLayout.getVisibility());
    }

    @Test
    public void maskingOffAndDirectDialOpenTheDialer() {
        HybridWebActivity web = Web.open(READ_PHONE_STATE);
        // Masking is switched off after the screen is open, so the preference is read at call
        // time.
        PreferenceManager.getDefaultSharedPreferences(web).edit().putBoolean("call_masking_partner", false).commit();
        web.openDialer("9800000001", "Kumar Home Services");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The ten digits "9800000001" are dialed as "tel:+9800000001", with a plus added in front.
        assertEquals("tel:+9800000001", dial.getDataString());
        web.openDialer("9800000002");
        assertEquals("tel:+9800000002", shadowOf(web).getNextStartedActivity().getDataString());
        // Neither the unmasked call nor the single-argument call reached the bridge.
        assertEquals(0, bridgeErrors());
    }

    @Test
    public void aNumberThatIsNotTenDigitsIsInvalid() {
        HybridWebActivity web = Web.open(READ_PHONE_STATE);
        // Five digits are rejected before any request: a toast appears and the loader stays
        // hidden.
        web.openDialer("98000", "Kumar Home Services");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Phone Number", Web.toast());
        assertEquals(View.GONE, web.loaderLayout.getVisibility());
    }

    @Test
    public void timerCountsToCallTimerKeyThenRetryCallsAgainAndCancelCloses() {
        HybridWebActivity web = dialing(5);
        CallTimerDialogFragment timer = showTimer(web);
        // retryCount reads 1000 while the timer is up; cancelling later sets it back to
        // retry_count_key's 3.
        assertEquals(1000, AppController.instance.retryCount);
        View buttons = timer.getView().findViewById(R.id.linearLayoutButton);
        assertEquals(View.GONE, buttons.getVisibility());
        // After call_timer_key's 5 s the count shows "5", the status reports failure, and the
        // Retry and Cancel buttons appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("5", ((TextView) timer.getView().findViewById(R.id.textViewCount)).getText().toString());
        assertEquals("Call initiating is failed", ((TextView) timer.getView().findViewById(R.id.textViewStatus)).getText().toString());
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // Retry dismisses the dialog and sends a second bridge request, seen as the second logged
        // error.
        timer.getView().findViewById(R.id.callButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timer.isAdded());
        TestApp.waitUntil(() -> bridgeErrors() == 2);

        // A fresh dialog is shown again as the second request's result would show it.
        timer = showTimer(web);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timer.getView().findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timer.isAdded());
        assertEquals(3, AppController.instance.retryCount);
    }

    @Test
    public void ringingPhoneStateClosesTheTimerDialog() {
        CallTimerDialogFragment timer = showTimer(dialing(15));
        // An IDLE state change must leave the dialog open; only RINGING closes it.
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        TestApp.context().sendBroadcast(idle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timer.getDialog().isShowing());

        // A copy of the idle intent with EXTRA_STATE replaced by RINGING, which dismisses the
        // dialog and restores retryCount to 3.
        TestApp.context().sendBroadcast(new Intent(idle).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timer.isAdded());
        assertEquals(3, AppController.instance.retryCount);
    }
}
