/*
 * Turns WebView page events into changes on the HybridWebActivity it was built with. Every
 * callback reaches into that host's views or methods, so each WebView needs a client made with its
 * own activity.
 */
package app.hybrid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.partner.util.AppLogger;

/**
 * Page-load callbacks of the hybrid screens: the loader shows while a page starts (the chrome
 * client hides it at full progress), a failed page shows the error view, the page's cookies are
 * kept once it has loaded, and links that are not web links go to the app that handles them.
 */
public class ProdWebViewClient extends WebViewClient {
    public final HybridWebActivity host;

    public ProdWebViewClient(HybridWebActivity host) {
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.loaderLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Writes the cookies held in memory to persistent storage, so a session set by this page
        // survives the app being killed.
        CookieManager.getInstance().flush();
    }

    /**
     * Called for the main page only; the message shown is the one the network state last set.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        AppLogger.debug("onReceivedError: " + errorCode + " " + description);
        host.showErrorView(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web links return false so the WebView loads them itself; anything else, such as
        // "tel:123", is handed to whatever app handles ACTION_VIEW for it.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLogger.logException(e);
        }
        // True keeps the WebView from loading the link even when no app took it and the failure
        // was only logged.
        return true;
    }
}
