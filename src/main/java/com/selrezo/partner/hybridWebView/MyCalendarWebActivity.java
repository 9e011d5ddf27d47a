/*
 * Hosts the partner calendar page and lets it open a single lead. openLeadDetailsUsingLeadId
 * starts LeadIdAndDetailWebActivity, which turns the id into a leadid query parameter. The page
 * can also ask for the cached config through sendMeEnumMap.
 */
package com.selrezo.partner.hybridWebView;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;

import org.json.JSONObject;

public class MyCalendarWebActivity extends HybridWebActivity {
    public String webUrl = ApiUrls.baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webUrl = webUrl + "home-service/mobile/partner?&my_calendar";
        AppLogger.logInfo("Url : " + webUrl);
        webView.loadUrl(webUrl);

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
     * Any exception from starting the activity is logged here rather than thrown back into page
     * script.
     */
    @JavascriptInterface
    public void openLeadDetailsUsingLeadId(String leadId) {
        try {
            Intent intent = new Intent(this, LeadIdAndDetailWebActivity.class);
            intent.putExtra("leadId", leadId);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Always answers. With no cached config, the page gets an empty object, sent as "{}" quoted
     * into a JSON string by Gson. The config is read on the bridge thread; only the sending is
     * posted to the UI thread.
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
