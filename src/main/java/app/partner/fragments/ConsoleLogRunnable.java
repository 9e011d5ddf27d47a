package app.partner.fragments;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Writes a message to the WebView's JavaScript console. WebView methods must be called on the UI
 * thread, so post this there.
 */
public final class ConsoleLogRunnable implements Runnable {
    public final HybridWebFragment fragment;
    public final String log;

    @Override
    public final void run() {
        // webView must be non-null by the time this runs.
        WebView webView = fragment.getWebView();
        // the message is quoted as a string literal so it cannot break out of the script
        webView.loadUrl("javascript:console.log(" + JSONObject.quote(log) + ");");
    }

    public ConsoleLogRunnable(HybridWebFragment fragment, String log) {
        this.fragment = fragment;
        this.log = log;
    }
}
