package com.selrezo.partner.activities;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import config.ApiConstants;
import store.EnumStore;
import text.StringUtil;
import ui.ActionRunnable;
import web.WebViewActivity;

public final class MyPerformanceActivity extends WebViewActivity {
    public static final int DEFAULT_CODE = 0;
    public String url = ApiConstants.BASE_URL;

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The path is appended once per instance, since the field starts at BASE_URL for each new
        // activity.
        this.url = StringUtil.concat(this.url, "hs-app/pnm?partner_performance=true");
        loadUrl(this.url);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @JavascriptInterface
    public final void sendMeEnumMap() {
        JSONObject jsonObject = (JSONObject) EnumStore.getInstance().enumMap;
        // JavaScript-interface calls arrive on a WebView background thread, so the reply is posted
        // to the UI thread.
        runOnUiThread(new ActionRunnable(jsonObject, 13, this));
    }
}
