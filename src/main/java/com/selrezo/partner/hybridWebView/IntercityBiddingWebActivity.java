/*
 * Hybrid web screen that loads the partner intercity auction-bidding page, built on
 * ApiUrls.baseUrl, and answers the page's request for the enum map with the config cached in
 * LeadCache. When the activity is opened with the fromCleaning extra set to true, it also cancels
 * the pending alarm aimed at AlaramBroadcast.
 */
package com.selrezo.partner.hybridWebView;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.selrezo.partner.notifications.AlaramBroadcast;

import app.hybrid.HybridWebActivity;
import app.lead.LeadCache;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;

import org.json.JSONObject;

public class IntercityBiddingWebActivity extends HybridWebActivity {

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

    /**
     * Read from ApiUrls when the activity object is created; onCreate then appends the bidding
     * path and query.
     */
    public String url = ApiUrls.baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The full URL is logged before loading, so the address actually used can be checked in
        // the logs.
        url = url +  "home-service/mobile/partner?pnm_intercity_auction_bidding";
        AppLogger.logInfo("webUrl " + url);
        webView.loadUrl(url);
        if(getIntent() != null && getIntent().hasExtra("fromCleaning") && getIntent().getBooleanExtra("fromCleaning", false)) {
            // The cancel takes effect only if this PendingIntent matches the one used to set the
            // alarm: the same receiver component and request code 0.
            Intent intent = new Intent(this, AlaramBroadcast.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @JavascriptInterface
    public void sendMeEnumMap() {
        final JSONObject configObject = LeadCache.getInstance().configObject;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(configObject != null){
                    AppLogger.logInfo("called "+new Gson().toJson(configObject.toString()));
                    sendEventToWeb("enumMap",new Gson().toJson(configObject.toString()));
                }else{
                    sendEventToWeb("enumMap",new Gson().toJson(new JSONObject().toString()));
                }
            }
        });
    }
}
