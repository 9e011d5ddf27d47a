/*
 * Hosts the supervisors page, loading the base URL's hs-app/pnm path with the my_supervisors flag;
 * LeadDetailsWebActivity uses the same path for PACKERS_MOVERS leads. It declares no JavaScript
 * bridge methods of its own.
 */
package com.selrezo.partner.hybridWebView;

import android.os.Bundle;

import app.hybrid.HybridWebActivity;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;

public class MySupervisorsWebActivity extends HybridWebActivity {

    public String webUrl = ApiUrls.baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webUrl = webUrl + "hs-app/pnm?&my_supervisors";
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
}
