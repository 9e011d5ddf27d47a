/*
 * Covers location tracking started from the web screen. initLocationTracking schedules a repeating
 * alarm, and fireAlarm sends its PendingIntent and runs the LocationUploadService start it causes.
 * The service then writes simulated GPS positions to the realtime database under the partner's
 * node. It uploads only inside working hours on the default time zone, so localHour shifts that
 * zone and restoreZone puts it back after every test. value reads a node with a single-value
 * listener and idles the main looper so the callback has run.
 */
package com.selrezo.partner.location;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity;
import com.selrezo.partner.services.LocationUploadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.hybrid.HybridWebActivity;

/** G1 initLocationTracking (JS4), G2 the alarm's service run, G3 stopLocationTracking (JS5), G7 the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
    /**
     * Captured once at class load. TimeZone.setDefault changes the zone for the whole JVM, so
     * every test must be able to restore it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, later tests in the same JVM would run in a shifted zone.
        TimeZone.setDefault(ZONE);
    }

    /** Puts the device clock's local hour at hour (the working hours are 05-22 local time). */
    private static void localHour(int hour) {
        // The offset moves the current UTC hour onto the wanted hour and stays within -11..+12.
        // For example, with hour 12 at UTC hour 20: floorMod(12 - 20 + 11, 24) - 11 = 3 - 11 = -8,
        // and 20 - 8 = 12.
        int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / 3_600_000 % 24) + 11, 24) - 11;
        // "%+03d" always prints a sign and two digits, so -8 becomes "GMT-08:00" and 3 becomes
        // "GMT+03:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static LocationManager locationManager() {
        LocationManager lm = (LocationManager) TestApp.context().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is marked enabled on the shadow before the service asks it for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A fixed time, so the uploaded "time" can be compared as its decimal string.
        l.setTime(1_700_000_000_000L);
        return l;
    }

    private static DatabaseReference uploaded() {
        // P1001 is the partner Web.logIn signs in, so the service writes under this node.
        return FirebaseDatabase.getInstance().getReference("partnerApp/partnerLocation/P1001");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> value(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand its result out. It stays null if
        // the node is empty or the callback never ran.
        Object[] out = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling delivers the listener's callback; returning before this would always give null.
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<String, Object>) out[0];
    }

    /** Fires the alarm that initLocationTracking set and runs the service start it sends. */
    private static LocationUploadService fireAlarm() throws Exception {
        AlarmManager am = (AlarmManager) TestApp.context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm must wake the device on wall-clock time and repeat every 2 minutes, which is
        // 120000 ms.
        assertEquals(2 * 60 * 1000, alarm.getIntervalMs());
        alarm.operation.send();
        // Sending the PendingIntent only records a service start, so the test builds a fresh
        // service from that intent and runs it itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LocationUploadService service = Robolectric.buildService(LocationUploadService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void trackingUploadsOneFixThenStopsAndStopLocationTrackingStopsTheService() throws Exception {
        HybridWebActivity web = Web.open(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = locationManager();
        localHour(12);
        // Clearing the node first means only this run's upload can satisfy the checks.
        uploaded().setValue(null);
        web.initLocationTracking("L2001");
        assertEquals("Location tracking started", Web.toast());

        fireAlarm();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(lm).simulateLocation(fix(12.9719, 77.6412));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> sent = value(uploaded());
        assertEquals("P1001", sent.get("partnerId"));
        assertEquals("12.9719", sent.get("latitude"));
        assertEquals("77.6412", sent.get("longitude"));
        assertEquals("1700000000000", sent.get("time"));
        // The listener is removed after one position, so each alarm run uploads a single reading.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        web.stopLocationTracking();
        // stopLocationTracking both stops the service and cancels the alarm, so no alarm remains
        // scheduled.
        assertEquals(LocationUploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf((AlarmManager) TestApp.context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void mockFixIsReportedNoFixWaitsAndOffHoursSendNothing() throws Exception {
        // Tracking starts with fine location alone; the background permission is not needed for
        // the alarm.
        HybridWebActivity web = Web.open(ACCESS_FINE_LOCATION);
        LocationManager lm = locationManager();
        web.initLocationTracking("L2001");

        // Local 02:00 is outside the 05-22 hours, so the reading is dropped and the listener is
        // still removed.
        localHour(2);
        uploaded().setValue(null);
        fireAlarm();
        shadowOf(lm).simulateLocation(fix(12.9, 77.6));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(value(uploaded()));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        localHour(12);
        LocationUploadService service = fireAlarm();
        // What Play services hands over when it has no fix: the request stays on.
        service.locationCallback.onLocationResult(LocationResult.create(Collections.<Location>emptyList()));
        assertFalse(service.isTracking);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location mock = fix(12.95, 77.65);
        // A mock location is still uploaded, but it is reported through the LOCATION_IS_MOCK
        // event.
        mock.setMock(true);
        shadowOf(lm).simulateLocation(mock);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.95", value(uploaded()).get("latitude"));
        // The empty result earlier produced the LOCATION_IS_NULL event.
        TestApp.waitUntil(() -> Web.tracked("LOCATION").containsAll(List.of("LOCATION_IS_NULL", "LOCATION_IS_MOCK")));
    }

    @Test
    public void withoutPermissionTheDialogsEnableOpensThisAppsSettings() {
        // With no permission granted, a dialog is shown and no alarm is scheduled.
        HybridWebActivity web = Web.open();
        web.initLocationTracking("L2001");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf((AlarmManager) web.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(web).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opened is this app's own details page, addressed by a package: URI.
        assertEquals("package:com.selrezo.partner", settings.getDataString());
        // Pressing the positive button also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // The screen closes; the next web screen that asks gets a dialog of its own.
        TestApp.controller.destroy();
        HybridWebActivity next = (HybridWebActivity) TestApp.start(new Intent(TestApp.context(), MyEarningsWebActivity.class));
        next.initLocationTracking("L2001");
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
