/*
 * Checks PartnerInstructionsActivity for a pending PDF instruction. The first test serves a small
 * PDF from a local TLS server built by serveOverTls. That server replaces HttpsURLConnection's
 * JVM-wide default socket factory and hostname verifier, so the test saves both and restores them
 * in finally. The test then walks the countdown: Back is ignored, stopping saves the seconds left,
 * and Proceed appears when they run out. The second test feeds a short link that the backend
 * resolves to an http URL, which takes the error path with no timer.
 */
package com.selrezo.partner.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.PartnerInstructionsActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** N25 and S2: a pending "PDF:<url>" at launch opens the PDF instructions behind a countdown. */
@RunWith(RobolectricTestRunner.class)
public class PdfInstructionsTest {

    /** Loaded over https from a local TLS server; Back does nothing; leaving saves the seconds left; Proceed opens MainActivity. */
    @Test
    public void pdfOverHttpsCountsDownThenProceeds() throws Exception {
        // ISO-8859-1 gives one byte per character, so pdf.length is the byte count the viewer must
        // report as loaded.
        byte[] pdf = "%PDF-1.4 partner instructions".getBytes(StandardCharsets.ISO_8859_1);
        SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsServer tls = serveOverTls(pdf);
        try {
            // The server was bound to port 0, so the port the system chose is read back into the
            // URL.
            String url = "https://127.0.0.1:" + tls.getAddress().getPort() + "/instructions.pdf";
            PartnerInstructionsActivity a = (PartnerInstructionsActivity) Instructions.launch("PDF:" + url, 5);
            TestApp.waitUntil(() -> a.pdfView.getLoadedBytes() == pdf.length);
            a.downloadButton.performClick();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + url, view.getAction() + " " + view.getDataString());

            a.onBackPressed();
            assertFalse(a.isFinishing());
            // After one second of a five-second timer, stopping saves the seconds left in prefs,
            // and the on-screen text must show that same number.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestApp.controller.pause().stop();
            int left = Integer.parseInt(Instructions.pref("partnerInstructionsTimer"));
            assertEquals("Proceed in " + left + " s", a.timerText.getText().toString());

            TestApp.controller.restart().resume();
            // Proceed must stay hidden until 300 ms before the saved time runs out and show by 200
            // ms after it: with 4 s left, it is hidden at 3.7 s and visible at 4.2 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left * 1000 - 300));
            assertEquals(View.GONE, a.proceedButton.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, a.proceedButton.getVisibility());
            a.proceedButton.performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        } finally {
            tls.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        }
    }

    /** A short link is resolved by getFullUrl; the backend answers an http URL, which takes the error path. No timer (-1): Proceed at once; leaving keeps the app open and saves 0 s. */
    @Test
    public void shortLinkResolvedToHttpShowsError() {
        PartnerInstructionsActivity a = (PartnerInstructionsActivity) Instructions.launch("PDF:https://nobr.kr/pi2024", -1);
        TestApp.waitUntil(() -> ShadowToast.showedCustomToast("Error! Cannot open file.", R.id.textToShow));
        // The short code is the link's last path part, and it is sent to getFullUrl.
        assertEquals("pi2024", Instructions.server.received("shorturl/getFullUrl").get(0).get("shortCode"));
        assertEquals(Instructions.server.authUrl() + "files/partner-instructions.pdf", a.currentUrl);
        // -1 means no bytes were loaded, and with timer -1 Proceed shows at once.
        assertEquals(-1, a.pdfView.getLoadedBytes());
        assertEquals(View.VISIBLE, a.proceedButton.getVisibility());
        TestApp.controller.pause().stop();
        assertFalse(a.isFinishing());
        assertEquals("0", Instructions.pref("partnerInstructionsTimer"));
    }

    /** An https server on 127.0.0.1 with the test's self-signed certificate, trusted by HttpsURLConnection. */
    private static HttpsServer serveOverTls(byte[] body) throws Exception {
        // One PKCS12 file supplies both the server key and the trust store, so its self-signed
        // certificate is the one trusted; the same password opens the store and the key.
        char[] secret = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = PdfInstructionsTest.class.getResourceAsStream("localhost.p12")) {
            keys.load(in, secret);
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, secret);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        // Port 0 lets the system pick a free port; every path gets a 200 whose length matches the
        // body exactly.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("127.0.0.1"));
        return server;
    }
}
