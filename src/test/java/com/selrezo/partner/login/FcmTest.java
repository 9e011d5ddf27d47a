/*
 * Checks how the messaging token and the device registrations reach the backend. A first launch,
 * before any user id is stored, stores the token and sends one device registration without a user;
 * a later launch, with U7003 stored, adds a messaging/unsecure call and a second registration
 * carrying the user id. A NEW_TOKEN intent delivered to NbPartnerFCMService stores the new token
 * and sends messaging/partner. assertMessaging holds the fields that both messaging calls share.
 */
package com.selrezo.partner.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.notifications.NbPartnerFCMService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

/** S3, S4, M7: the messaging token and the device registrations. */
@RunWith(RobolectricTestRunner.class)
public class FcmTest {

    @After
    public void close() {
        TestApp.closeAll();
    }

    /** The messaging fields of S3 and S4 for the employee whose phone was entered. */
    static void assertMessaging(Map<String, String> sent, String token) {
        // U7003 is the user stored for the seed phone 9000000003. The device_id must equal the
        // stored track id, which ties the messaging record to the device registration.
        assertEquals("U7003", sent.get("user_id"));
        assertEquals(token, sent.get("messaging_id"));
        assertEquals("true", sent.get("enable"));
        assertEquals(PrefsHelper.INSTANCE.getTrackId(), sent.get("device_id"));
        assertEquals("ANDROID_NB_PARTNER", sent.get("device_type"));
    }

    /** A launch stores the token and registers the device; once a user id is stored, messaging too. */
    @Test
    public void launchStoresTokenAndRegistersDevice() throws Exception {
        Login.enterPhone(R.id.btn_login, "9000000003");
        // The app must have stored the same token that the instance-id task yields.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, PrefsHelper.INSTANCE.getFcmId());
        TestApp.waitUntil(() -> Login.server.received("device_info/android/register").size() == 1);
        Map<String, String> device = Login.server.received("device_info/android/register").get(0);
        String deviceId = Settings.Secure.getString(TestApp.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The expected trackId is the MD5 of the device id plus ":example", as unsigned hex.
        // BigInteger(1, ...) keeps the digest positive, and toString(16) drops leading zeros, so a
        // digest starting 0x0a gives "a…" rather than "0a…", and the app's value has to match that
        // form.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((AppUtils.INSTANCE.getDeviceId() + ":example").getBytes(StandardCharsets.UTF_8));
        assertEquals(new BigInteger(1, md5).toString(16), device.get("trackId"));
        assertEquals(deviceId, device.get("deviceId"));
        assertEquals(FirebaseInstanceId.getInstance().getId(), device.get("instanceId"));
        assertEquals("ANDROID_NB_PARTNER", device.get("type"));
        // The registration was sent at launch, before the phone was entered, so it carries no user
        // and no messaging call is made yet.
        assertNull(device.get("userId"));
        assertTrue(Login.server.received("messaging/unsecure").isEmpty());

        assertEquals("U7003", PrefsHelper.INSTANCE.getUserId());
        // The second launch finds U7003 stored, so it also enables messaging and registers the
        // device again, this time with the user id.
        TestApp.launch();
        TestApp.waitUntil(() -> Login.server.received("messaging/unsecure").size() == 1);
        assertMessaging(Login.server.received("messaging/unsecure").get(0), token);
        TestApp.waitUntil(() -> Login.server.received("device_info/android/register").size() == 2);
        assertEquals("U7003", Login.server.received("device_info/android/register").get(1).get("userId"));
    }

    @Test
    public void newTokenIsStoredAndMessagingEnabled() {
        Login.enterPhone(R.id.btn_login, "9000000003");
        // The explicit component plus the NEW_TOKEN action make the service see the intent as the
        // messaging library's token refresh, and startCommand delivers it.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setComponent(new ComponentName(TestApp.context(), NbPartnerFCMService.class)).putExtra("token", "token-2");
        Robolectric.buildService(NbPartnerFCMService.class, newToken).create().startCommand(0, 1);
        // The service handles the token in the background, so the test polls until the backend has
        // the call.
        TestApp.waitUntil(() -> !Login.server.received("messaging/partner").isEmpty());
        assertEquals("token-2", PrefsHelper.INSTANCE.getFcmId());
        assertMessaging(Login.server.received("messaging/partner").get(0), "token-2");
    }
}
