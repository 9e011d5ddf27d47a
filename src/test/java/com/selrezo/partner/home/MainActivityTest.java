/*
 * Drives the partner app's main screen in Robolectric for two partners from the test backend:
 * P1001, who has new leads, and P1004. Every test starts through launch, and most read the current
 * screen with shown. closeScreens runs around each test so that no earlier screen leaks into the
 * next one. The tests cover bottom-navigation and Back order, the settings copied from the
 * Realtime Database at start, the stored last location, the update check and the notification
 * permission prompt.
 */
package com.selrezo.partner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.database.FirebaseDatabase;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.partner.fragments.HomeFragment;
import app.partner.fragments.LeadsFragment2;
import app.partner.fragments.MenuFragment;
import app.partner.fragments.PaymentHistoryFragment;
import app.partner.util.PrefsHelper;
import backend.BackendServer;

/** M10 with BaseActivity's Back rules, W2, M2, M3, G4, M4. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** No screen of an earlier test stays on EventBus or shares HomeFragment.pagerChanged. */
    @Before
    @After
    public void closeScreens() {
        // Running it before each test as well clears whatever a test elsewhere left open when it
        // ended without its own cleanup.
        TestApp.closeAll();
    }

    /**
     * Casting the result means that a logged-in start landing anywhere but MainActivity fails here
     * with ClassCastException.
     */
    static MainActivity launch(String partnerId, String phone) {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, partnerId, phone);
        return (MainActivity) TestApp.launch();
    }

    /**
     * Returns the fragment now in R.id.container; callers cast it or instanceof-check it to tell
     * which screen a tap or Back led to.
     */
    static Fragment shown(MainActivity main) {
        TestApp.follow(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void paymentHistoryThenBackToMyJobsThenBackFinishes() {
        MainActivity main = launch("P1004", "9000000004");
        // Selecting the third item opens Payment History; P1004's history holds two payments.
        main.bottomNavigation.setSelectedItemId(R.id.action_item3);
        PaymentHistoryFragment payments = (PaymentHistoryFragment) shown(main);
        assertEquals("Payment History", payments.headingText.getText().toString());
        RecyclerView list = payments.paymentList.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        // The payment item does not stay checked: the check returns to My Jobs.
        assertEquals(R.id.action_item2, main.bottomNavigation.getSelectedItemId());

        // Back order from Payment History: the first Back goes to HomeFragment, and a second Back
        // finishes the activity.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void hamburgerOpensMenuAndBackGoesToNewLeads() {
        MainActivity main = launch("P1001", "9000000001");
        // Waiting for the New Leads tab matters because Back from the menu returns to
        // LeadsFragment2 with action_item1 checked, which needs that tab to exist.
        TestApp.waitUntil(() -> main.newLeadsTabVisible);
        ((HomeFragment) shown(main)).hamburgerIcon.performClick();
        assertTrue(shown(main) instanceof MenuFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof LeadsFragment2);
        assertEquals(R.id.action_item1, main.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void startStoresRemoteSettingsLastLocationAndChecksForUpdate() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("call_masking_partner").setValue(true);
        db.getReference("partnerApp").setValue(Map.of("slow_connection_banner_text", "Slow network",
                "slow_connection_signal_value", 2, "vibrationConfig", Map.of("shouldVibrate", true, "waveNumber", 3)));
        db.getReference("inAppUpdate").setValue(true);
        Context app = TestApp.context();
        // Fine-location permission and a simulated GPS fix are set before launch so the start can
        // read a last location and store it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The update counter is static, so the test keeps its value from before launch; exactly
        // one more request means the start checked for an update once.
        int asked = AppUpdateManager.getInfoRequests();

        launch("P1004", "9000000004");
        // Emptying the database right after launch means the assertions below pass only on values
        // the start had already copied into PrefsHelper.
        db.getReference().setValue(null);
        assertTrue(PrefsHelper.INSTANCE.getBoolean("call_masking_partner", false));
        assertEquals("Slow network", PrefsHelper.INSTANCE.getString("slow_connection_banner_text", ""));
        // Values are stored as strings: the number 2 reads back as "2", and the nested vibration
        // map becomes one JSON string under a different key.
        assertEquals("2", PrefsHelper.INSTANCE.getString("slow_connection_signal_value", ""));
        assertEquals("{\"shouldVibrate\":true,\"waveNumber\":3}", PrefsHelper.INSTANCE.getString("pref_enable_vibration", ""));
        assertEquals(asked + 1, AppUpdateManager.getInfoRequests());
        assertEquals("12.97", PrefsHelper.INSTANCE.getString("latitude", ""));
        assertEquals("77.59", PrefsHelper.INSTANCE.getString("logitude", ""));
    }

    @Test
    public void notificationsOffAskOnceAllowRequestsThePermission() {
        shadowOf((NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        MainActivity main = launch("P1004", "9000000004");
        AlertDialog prompt = null;
        // The start may show more than one dialog, so the prompt is picked out by its message
        // text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(main.getString(R.string.sticky_permission_message))) {
                prompt = (AlertDialog) dialog;
            }
        }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's permission request run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The positive answer is remembered, and the ask counter goes from 0 to 1.
        assertTrue(PrefsHelper.INSTANCE.getBoolean("askStickyPermission", false));
        assertEquals(1, PrefsHelper.INSTANCE.getInt("askStickyPermissionCount", 0));
    }
}
