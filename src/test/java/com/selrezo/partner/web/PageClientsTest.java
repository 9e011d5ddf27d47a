/*
 * Tests the page clients of a hybrid screen by calling the WebViewClient and WebChromeClient the
 * screen installed, straight through their Robolectric shadows, instead of loading real pages.
 * Loader, error view, outside links and the remember-me cookie are driven by page-load callbacks.
 * The camera chooser is driven by a faked activity result. Network state is faked on the
 * ConnectivityManager shadow and announced with a connectivity broadcast. Every assertion on what
 * the page receives reads the javascript: URLs collected by Web.sent.
 */
package com.selrezo.partner.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.selrezo.partner.TestApp;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.hybridWebView.MyCalendarWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.hybrid.HybridWebActivity;
import app.hybrid.ProdWebViewClient;

/** H1's page clients (loader, error view, outside links, remember-me cookie, camera chooser) and network state. */
@RunWith(RobolectricTestRunner.class)
public class PageClientsTest {

    @Test
    public void pageLoadDrivesTheLoaderErrorViewAndOutsideLinks() {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        // Both clients are taken from the shadow, so each callback below stands in for an event of
        // a real page load.
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        assertTrue(client instanceof ProdWebViewClient);
        client.onPageStarted(page.webView, Web.url, null);
        assertEquals(View.VISIBLE, page.loaderLayout.getVisibility());
        // The cookie has to be in CookieManager before progress reaches 100. At that point the
        // screen copies the remember-me value, the part after "=" (web7), into AppController.
        CookieManager.getInstance().setCookie(Web.server.authUrl(), "SPRING_SECURITY_REMEMBER_ME_COOKIE=web7");
        // Progress 100 counts as the end of loading: the loader hides and the cookie is read.
        chrome.onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.loaderLayout.getVisibility());
        assertEquals("web7", AppController.getInstance().cookieFromWeb);

        // A host lookup failure on the page's own URL is expected to bring up the error view.
        client.onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", Web.url);
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        // An https link stays inside the WebView (false). A tel: link is taken over by the app
        // (true) and started as an ACTION_VIEW intent with the same data.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://www.app-host.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:9800000000"));
        Intent dial = Web.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:9800000000", dial.getDataString());
    }

    @Test
    public void fileChooserHandsTheCameraPictureToThePage() {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        // A one-slot array lets the callback lambda store what the chooser hands back.
        Uri[][] chosen = new Uri[1][];
        // The chooser is opened with null parameters and still returns true, which means it has
        // taken the request.
        assertTrue(shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value, null));
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 3 and RESULT_OK (-1) are what the page sees, joined in the event name
        // onActivityResult-3--1.
        assertEquals(3, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content URI under the app's file provider and its pictures path,
        // named with an IMG_ prefix.
        assertTrue(output.toString(), output.toString().startsWith("content://com.selrezo.partner.provider/pictures/IMG_"));

        // The result comes back with null data, so the picture is known only through the URI the
        // screen gave the camera, page.imageUri.
        String sent = Web.sent(page.webView, () -> shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null)).get(0);
        assertEquals(Web.event("onActivityResult-3--1"), sent);
        assertArrayEquals(new Uri[]{page.imageUri}, chosen[0]);

        // With activity checking on and no camera activity registered, the capture intent cannot
        // be started. The chooser still returns true and hands null to the callback.
        shadowOf(page.getApplication()).checkActivities(true); // no camera app
        assertTrue(shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, value -> chosen[0] = value, null));
        assertNull(chosen[0]);
    }

    /** The system's connectivity broadcast reaches the screen, which tells the page; Retry reloads. */
    @Test
    public void offlineShowsTheErrorViewRetryReloadsAndOnlineIsSent() {
        Web.logIn("9000000001");
        HybridWebActivity page = Web.open(Web.intent(MyCalendarWebActivity.class));
        ConnectivityManager network = page.getSystemService(ConnectivityManager.class);
        // A null active network is how the shadow models having no connection at all.
        shadowOf(network).setActiveNetworkInfo(null);
        // The broadcast is expected to make the screen send offline to the page and show the error
        // view with its no-connection text.
        assertEquals(Web.event("offline"), Web.sent(page.webView, PageClientsTest::connectivityChanged).get(0));
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        assertEquals("No Internet Connection", page.errorMessage.getText().toString());

        // Retry is expected to hide the error view and reload the WebView exactly once.
        page.retryButton.performClick();
        assertEquals(View.GONE, page.errorLayout.getVisibility());
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        // A connected Wi-Fi network becomes the active one, so the same broadcast now has to yield
        // online.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Web.event("online"), Web.sent(page.webView, PageClientsTest::connectivityChanged).get(0));
    }

    private static void connectivityChanged() {
        // Both calls send the same extras, so offline versus online can only follow from the
        // active network set on the shadow.
        TestApp.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
    }
}
