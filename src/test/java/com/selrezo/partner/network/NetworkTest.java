/*
 * Calls the app's RetrofitClient against the test backend. It checks the headers every request
 * carries, and that the session cookie from OTP validation is stored, kept out of the logs and
 * sent back on the next call. It also checks which red toast each kind of network failure
 * produces. errorToast changes the client's static base URL and read timeout only around building
 * and subscribing one call, then restores them.
 */
package com.selrezo.partner.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.models.UserInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppConfig;
import app.partner.util.PrefsHelper;
import backend.BackendServer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** M5: the app's RetrofitClient against the backend stand-in: headers, session cookies, error toasts, OTP round trip. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh backend per test; lastHeaders and otpFor read what it recorded.
        server = TestApp.backend();
    }

    /** A new client per call, as every caller in the app builds it. */
    private static ApiService api() {
        // errorToast relies on this: it changes baseUrl and the read timeout, calls api(), and
        // restores both right after.
        return RetrofitClient.createRetrofit().create(ApiService.class);
    }

    @Test
    public void headersReachTheBackend() throws Exception {
        // blockingGet runs the call on the test thread, so the headers are recorded before they
        // are read.
        api().getUserInfo().blockingGet();

        Map<String, List<String>> headers = server.lastHeaders("api/v3/user/info");
        // The expected User-Agent is manufacturer, "-android-", the SDK level, a space, then the
        // app version string.
        assertEquals(List.of(Build.MANUFACTURER + "-android-" + Build.VERSION.SDK_INT + " 2.3.76"), headers.get("User-Agent"));
        assertEquals(List.of(PrefsHelper.INSTANCE.getTrackId()), headers.get("deviceId"));
        assertEquals(List.of("ACME-APP"), headers.get("appType"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((today + "YOUR_AUTH_SALT").getBytes());
        // The auth header is the MD5 of today's date in yyyy-MM-dd joined to the salt.
        // BigInteger(1, md5) reads the 16 bytes as a positive number, and %032X prints it as 32
        // upper-case hex digits, padding with leading zeros.
        assertEquals(List.of(String.format("%032X", new BigInteger(1, md5))), headers.get("HOMESERVICES-AUTH-ID"));
    }

    /** OTP send and validate through ApiService; the session cookie the validation sets is stored and sent back. */
    @Test
    public void otpRoundTripKeepsTheSessionCookie() {
        assertEquals(11001, api().sendOtp("9000000001", "login", "HS_PARTNER_LOGIN", null, null, null).blockingGet().getStatusCode());
        // The code the backend generated for that phone, so validation succeeds without reading an
        // SMS.
        String code = server.otpFor("9000000001");
        assertEquals(1, api().verifyOtp("9000000001", code, "login", "HS_PARTNER_LOGIN").blockingGet().getStatus());

        // The whole Set-Cookie value is stored, both under JSESSION and inside the PREF_COOKIES
        // set.
        String session = PrefsHelper.INSTANCE.getString("JSESSION", "");
        assertTrue(session, session.startsWith("JSESSIONID="));
        assertTrue(PrefsHelper.INSTANCE.getStringSet("PREF_COOKIES").contains(session));
        // Only the name=value part before the first ';' is looked for in the logs, since cookie
        // attributes are not secret.
        String cookie = session.split(";")[0];
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(cookie)));

        assertEquals(1, api().getUserInfo().blockingGet().getStatus());
        // The stored value is sent back unchanged as the Cookie header.
        assertEquals(List.of(session), server.lastHeaders("api/v3/user/info").get("Cookie"));
    }

    @Test
    public void timeoutShowsTimeoutToast() throws Exception {
        // accepts connections into its backlog and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The backlog of 1 lets the connection succeed while nothing ever reads or replies, so
            // the call fails on the 1 s read timeout errorToast sets.
            assertEquals(TestApp.context().getString(R.string.timeout_exception),
                    errorToast("http://127.0.0.1:" + silent.getLocalPort() + "/"));
        }
    }

    @Test
    public void unknownHostShowsNoConnectionToast() {
        // The JVM refuses "0x7f.1" as an ambiguous IPv4 literal: the host is unknown without asking any name server.
        assertEquals(TestApp.context().getString(R.string.pl_check_internet_connection), errorToast("http://0x7f.1/"));
    }

    /** A refused connection is not taken for a missing connection: the generic message shows. */
    @Test
    public void refusedConnectionShowsGenericToast() throws Exception {
        int port;
        // Binding and then closing the socket yields a loopback port with nothing listening, so
        // the connection is refused outright.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertEquals(TestApp.context().getString(R.string.something_went_wrong), errorToast("http://127.0.0.1:" + port + "/"));
    }

    /** Calls the app's server at baseUrl, as callers subscribe (io, then main thread), and returns the red toast's text. */
    private static String errorToast(String baseUrl) {
        String savedUrl = RetrofitClient.baseUrl;
        int savedTimeout = AppConfig.readTimeoutSeconds;
        RetrofitClient.baseUrl = baseUrl;
        AppConfig.readTimeoutSeconds = 1;
        try {
            // subscribeOn(io) returns at once, so the restore in finally runs before the request
            // happens on the IO thread. The client was already built by api() with the temporary
            // values.
            api().getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<UserInfoResponse>(TestApp.context(), true, null) {
                    });
        } finally {
            RetrofitClient.baseUrl = savedUrl;
            AppConfig.readTimeoutSeconds = savedTimeout;
        }
        // getLatestToast is null until BaseObserver shows its error toast on the main thread.
        TestApp.waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString();
    }
}
