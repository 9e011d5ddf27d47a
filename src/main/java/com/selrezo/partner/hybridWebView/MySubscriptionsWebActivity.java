/*
 * Hosts the partner subscriptions page, loaded from the base URL with the partner_mySubscriptions
 * query flag, and answers the page's config request through the JavaScript bridge.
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

public class MySubscriptionsWebActivity extends HybridWebActivity {
    public String webUrl = ApiUrls.baseUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webUrl = webUrl + "home-service/mobile/partner?partner_mySubscriptions";
        AppLogger.logInfo("Url : " + webUrl);
        webView.loadUrl(webUrl);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isHardwareLayerEnabled() {
        return true;
    }

    /**
     * Always sends an enumMap event. A missing config becomes the JSON string "{}" quoted by Gson.
     * The config is read on the bridge thread and sent from the UI thread.
     */
    @JavascriptInterface
    public void sendMeEnumMap() {
        JSONObject config = LeadCache.getInstance().configObject;

        runOnUiThread(new Runnable() {
            public void run() {

                if (config != null) {
                    AppLogger.logDebug("called " + new Gson().toJson(config.toString()));
                    sendEventToWeb("enumMap", new Gson().toJson(config.toString()));
                } else {
                    sendEventToWeb("enumMap", new Gson().toJson(new JSONObject().toString()));
                }
            }
        });
    }


}
