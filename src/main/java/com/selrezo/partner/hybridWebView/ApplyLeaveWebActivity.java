/*
 * Hybrid web screen that loads the partner apply-leave page, built on ApiUrls.baseUrl, directly in
 * onCreate; getUrl returns null. The page can ask for the enum map, and the map is answered with
 * the config cached in LeadCache.
 */
package com.selrezo.partner.hybridWebView;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;

import org.json.JSONObject;

public class ApplyLeaveWebActivity extends HybridWebActivity {

    public String url = ApiUrls.baseUrl;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isHardwareLayerEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL is captured when the field initializes, and this appends the page path and
        // query to it.
        url = url + "home-service/mobile/partner?partner_applyLeave";
        AppLogger.logDebug("Url : " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @JavascriptInterface
    public void sendMeEnumMap() {
        final JSONObject configObject = LeadCache.getInstance().configObject;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configObject != null) {
                    AppLogger.logInfo("called " + new Gson().toJson(configObject.toString()));
                    sendEventToWeb("enumMap", new Gson().toJson(configObject.toString()));
                } else {
                    sendEventToWeb("enumMap", new Gson().toJson(new JSONObject().toString()));
                }
            }
        });
    }
}
