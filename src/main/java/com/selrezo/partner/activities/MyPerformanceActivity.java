/*
 * Opens a partner performance page in the inherited web view and lets the page's script request
 * the cached config object. onCreate builds the address from the shared base URL plus a fixed
 * query. The script bridge passes the config to EnumMapUploader on the UI thread.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;
import app.partner.fragments.EnumMapUploader;
import app.partner.util.ApiUrls;

public final class MyPerformanceActivity extends HybridWebActivity {
    public String url = ApiUrls.baseUrl;

    @Override
    public String getUrl() {
        return null;
    }

    public final String getSubtitle() {
        return "";
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the superclass has handled the press, so the screen always closes on
        // back.
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The field starts as the base URL for each new instance, so this suffix is added once per
        // activity.
        this.url = this.url + "hs-app/pnm?partner_performance=true";
        webView.loadUrl(this.url);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @JavascriptInterface
    public final void sendMeEnumMap() {
        JSONObject jsonObject = LeadCache.getInstance().configObject;
        // JavaScript bridge calls arrive off the main thread, so the upload is posted to the UI
        // thread.
        runOnUiThread(new EnumMapUploader(jsonObject, this));
    }
}
