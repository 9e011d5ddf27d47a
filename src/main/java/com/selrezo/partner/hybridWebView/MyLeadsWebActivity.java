/*
 * Shows the partner's lead list page, optionally focused on one lead, and holds a deep link from
 * the intent. The URL is built once in onCreate. The page then pulls the deep link and cached
 * config through the JavaScript bridge. While the activity is registered between onCreate and
 * onDestroy, 1002 status events from EventBus reach the page as OTP_VERIFIED_FOR_JOB.
 */
package com.selrezo.partner.hybridWebView;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.selrezo.partner.models.Response;

import app.hybrid.HybridWebActivity;
import app.hybrid.LifecycleEvent;
import app.lead.LeadCache;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyLeadsWebActivity extends HybridWebActivity {

    public static final String TAG = MyLeadsWebActivity.class.getName();
    public String webUrl = ApiUrls.baseUrl;
    public String leadId = null;
    public String deepLink = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("leadId")) {
                leadId = getIntent().getExtras().getString("leadId");
            }

            if (getIntent().getExtras().containsKey("deepLink")) {
                deepLink = getIntent().getExtras().getString("deepLink");
            }
        }
        AppLogger.logInfo("MyLeads Web Url : " + webUrl);
        AppLogger.logInfo("MyLeads Web leadId : " + leadId);
        AppLogger.logInfo("MyLeads Web deepLink : " + deepLink);
        webUrl = webUrl + "home-service/mobile/partner?&myleads";


        // The lead id follows the myleads flag as a second parameter, e.g. leadId 42 gives
        // partner?&myleads&leadid=42. With no id the plain list loads, and unlike
        // LeadIdAndDetailWebActivity nothing is logged as an error.
        if (!TextUtils.isEmpty(leadId)) {
            webUrl = webUrl + "&leadid=" + leadId;
        }
        AppLogger.logInfo("MyLeads Web final Url : " + webUrl);
        webView.loadUrl(webUrl);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
        if (response != null && response.getStatusCode() == 1002) {
            dispatchLifecycleEvent(LifecycleEvent.OTP_VERIFIED_FOR_JOB);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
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
     * The deep link goes to the page as raw text and is null when the intent carried none. The
     * posting to the UI thread is needed because bridge calls arrive off it.
     */
    @JavascriptInterface
    public void sendMeDeepLink() {

        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    sendEventToWeb("deepLink", deepLink);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * A missing config means no enumMap event at all, unlike the calendar, earnings and
     * subscriptions pages, which send an empty object.
     */
    @JavascriptInterface
    public void sendMeEnumMap() {

        JSONObject config = LeadCache.getInstance().configObject;

        if (config != null) {
            AppLogger.logDebug("called " + new Gson().toJson(config.toString()));

            runOnUiThread(new Runnable() {
                public void run() {
                    sendEventToWeb("enumMap", new Gson().toJson(config.toString()));
                }
            });
        }
    }

}
