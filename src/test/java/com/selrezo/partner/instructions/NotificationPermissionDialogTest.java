/*
 * Shows NotificationPermissionDialog over a started MainActivity and taps its allow text, then
 * checks that it starts the system settings screen for this app's notifications and dismisses
 * itself.
 */
package com.selrezo.partner.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.partner.fragments.NotificationPermissionDialog;
import backend.BackendServer;

/** N24: no route of the app opens the dialog, so it is shown here over the MainActivity the app started. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionDialogTest {

    @Test
    public void allowOpensThisAppsNotificationSettingsAndCloses() {
        BackendServer server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        MainActivity main = (MainActivity) TestApp.launch();
        NotificationPermissionDialog dialog = new NotificationPermissionDialog();
        dialog.show(main.getSupportFragmentManager(), "notificationPermission");
        // Idling runs the pending show transaction, so the dialog's views, allowText among them,
        // exist before the click.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.allowText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The settings intent names this package through the APP_PACKAGE extra.
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertFalse(dialog.isAdded());
        // The screen is closed only when every assertion above has passed.
        TestApp.closeAll();
    }
}
