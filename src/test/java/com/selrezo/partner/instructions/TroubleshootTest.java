/*
 * Opens ActivityNotificationTroubleshoot the way the dashboard tab does, and watches its checks
 * run one after another on the main looper clock. Rows appear in the order of CHECKS, about 1.1 s
 * apart, each with a tick or an error icon, and a fifth step sends a test push. Each test sets the
 * device state that the checks read: Play services status, battery optimisation, app and channel
 * notification settings, and the stored FCM token.
 */
package com.selrezo.partner.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;
import com.selrezo.partner.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.partner.fragments.HybridWebFragment;
import backend.BackendServer;

/** N23: the notification troubleshooting screen, opened by the dashboard page's openAppSettings(). */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootTest {
    /**
     * Row ids in the order the screen runs its checks; failingChecksShowErrorIcons pairs them by
     * index with their error groups.
     */
    private static final int[] CHECKS = {R.id.layout_ts_playService, R.id.layout_ts_deviceSetting,
            R.id.layout_ts_notificationSetting, R.id.layout_ts_tokenRegistration};
    private BackendServer server;

    @After
    public void playServicesBack() {
        // The Play services status is static, so it is put back to SUCCESS for later tests.
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
    }

    /** Logs P1001 in, starts the app and calls the dashboard tab's JavaScript openAppSettings() as the page does. */
    private ActivityNotificationTroubleshoot open(String fcmId) {
        server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit().putString("userId", "U7001").commit();
        MainActivity main = (MainActivity) TestApp.launch();
        // The fourth navigation item shows HybridWebFragment; the looper idles so that fragment is
        // in the container before openAppSettings is called.
        main.bottomNavigation.setSelectedItemId(R.id.action_item4);
        shadowOf(Looper.getMainLooper()).idle();
        // fcmId is written just before the screen opens, since the token-registration check reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(TestApp.context()).edit().putString("fcmId", fcmId).commit();
        ((HybridWebFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).openAppSettings();
        // The troubleshoot screen is started from the intent that openAppSettings left on
        // MainActivity.
        return (ActivityNotificationTroubleshoot) TestApp.start(shadowOf(main).getNextStartedActivity());
    }

    private static ImageView icon(ActivityNotificationTroubleshoot t, int row) {
        return t.findViewById(row).findViewById(R.id.iv_tick);
    }

    /** Every check passes: ticks one by one and "All good"; the test push fails at its outside host and re-registers the token. */
    @Test
    public void allChecksPassThenFailedPushReRegistersToken() {
        // Ignoring battery optimisation makes the device-settings check pass.
        shadowOf(TestApp.context().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(TestApp.context().getPackageName(), true);
        ActivityNotificationTroubleshoot t = open("stale-token");
        int before = server.received("device_info/android/messaging/partner").size();
        for (int row : CHECKS) {
            assertEquals(View.GONE, icon(t, row).getVisibility());
            // Each check needs about 1.1 s of looper time; its tick is hidden before that time and
            // shown after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(View.VISIBLE, icon(t, row).getVisibility());
            assertEquals(R.drawable.ic_check_circle_0cb88f_24dp, shadowOf(icon(t, row).getDrawable()).getCreatedFromResId());
        }
        assertEquals(t.getString(R.string.all_good), ((TextView) t.findViewById(R.id.tv_run_test)).getText().toString());

        // One more second starts the test push, whose failure shows this row's error text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView pushError = t.findViewById(R.id.layout_ts_testPushNotification).findViewById(R.id.tv_error);
        TestApp.waitUntil(() -> pushError.getVisibility() == View.VISIBLE);
        // The stale token is replaced in prefs by the current instance token, and a new
        // registration request reaches the backend.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, Instructions.pref("fcmId"));
        TestApp.waitUntil(() -> server.received("device_info/android/messaging/partner").size() > before);
    }

    /** Notifications turned off for the whole app, no channel blocked: the notification check fails. */
    @Test
    public void appNotificationsOffFailsTheNotificationCheck() {
        shadowOf(TestApp.context().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ActivityNotificationTroubleshoot t = open("token");
        // 3300 ms is three steps of 1100 ms, enough to reach the third row, the notification
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        assertEquals(R.drawable.ic_error_icon, shadowOf(icon(t, R.id.layout_ts_notificationSetting).getDrawable()).getCreatedFromResId());
    }

    /** Play services missing, battery optimised, a blocked channel and no FCM token: four error icons, no "All good". */
    @Test
    public void failingChecksShowErrorIcons() {
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        NotificationManager notifications = TestApp.context().getSystemService(NotificationManager.class);
        ActivityNotificationTroubleshoot t = open("");
        // The first channel created at start is created again with IMPORTANCE_NONE under the same
        // id, so it counts as blocked.
        NotificationChannel channel = notifications.getNotificationChannels().get(0);
        notifications.createNotificationChannel(new NotificationChannel(channel.getId(), channel.getName(), NotificationManager.IMPORTANCE_NONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500)); // the fifth check (test push) not yet sent

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Error groups by row: the notification row uses group_error_2, and the others use
        // group_error.
        int[] errorGroups = {R.id.group_error, R.id.group_error, R.id.group_error_2, R.id.group_error};
        for (int i = 0; i < CHECKS.length; i++) {
            assertEquals("row " + i, R.drawable.ic_error_icon, shadowOf(icon(t, CHECKS[i]).getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, t.findViewById(CHECKS[i]).findViewById(errorGroups[i]).getVisibility());
        }
        assertNotEquals(t.getString(R.string.all_good), ((TextView) t.findViewById(R.id.tv_run_test)).getText().toString());
    }
}
