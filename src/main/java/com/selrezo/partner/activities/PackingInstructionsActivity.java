package com.selrezo.partner.activities;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import config.ApiConstants;
import store.EnumStore;
import text.StringUtil;
import ui.ActionRunnable;
import web.WebViewActivity;

public final class PackingInstructionsActivity extends WebViewActivity {
    public static final int DEFAULT_CODE = 0;
    public String url = ApiConstants.BASE_URL;

    @Override
    public final boolean shouldShowNavigation() {
        return true;
    }

    @Override
    public final String getSubtitle() {
        return "";
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // finish() closes the screen even when the superclass back handling leaves it open.
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.url = StringUtil.concat(this.url, "hs-app/pnm?pnm_packaging=true");
        loadUrl(this.url);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @JavascriptInterface
    public final void sendMeEnumMap() {
        JSONObject jsonObject = (JSONObject) EnumStore.getInstance().enumMap;
        // Called from page JavaScript off the main thread, so runOnUiThread hands the enum map
        // back on the UI thread.
        runOnUiThread(new ActionRunnable(jsonObject, 14, this));
    }
}
