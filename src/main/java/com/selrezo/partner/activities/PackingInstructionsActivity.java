/*
 * Opens a partner packing-instructions page in the inherited web view, with navigation enabled.
 * onCreate appends a packaging query to the shared base URL and loads it. A JavaScript bridge
 * method lets the page ask for the cached config object, which EnumMapUploader receives on the UI
 * thread.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;
import app.partner.fragments.EnumMapUploader;
import app.partner.util.ApiUrls;

public final class PackingInstructionsActivity extends HybridWebActivity {
    public String url = ApiUrls.baseUrl;

    public final boolean shouldShowNavigation() {
        return true;
    }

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
        // Closes the activity after the superclass handles back.
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The result is the base URL followed by "hs-app/pnm?pnm_packaging=true".
        this.url = this.url + "hs-app/pnm?pnm_packaging=true";
        webView.loadUrl(this.url);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @JavascriptInterface
    public final void sendMeEnumMap() {
        JSONObject jsonObject = LeadCache.getInstance().configObject;
        // Bridge calls run off the main thread, so the work is posted to the UI thread.
        runOnUiThread(new EnumMapUploader(jsonObject, this));
    }
}
