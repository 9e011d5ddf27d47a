/*
 * Opens whatever address arrives in the "webUrl" intent extra inside the hybrid web view. Two
 * known legal pages get a matching action bar title. A malformed URL shows a toast but keeps the
 * empty screen open, while a missing URL shows a toast and closes the activity. getUrl hands the
 * same address back to the parent class.
 */
package com.selrezo.partner.hybridWebView;

import android.os.Bundle;
import android.webkit.URLUtil;

import com.selrezo.partner.R;

import app.hybrid.HybridWebActivity;
import app.partner.util.AppUtils;

public class CommonWebView extends HybridWebActivity
{
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getIntent() != null && getIntent().hasExtra("webUrl")) {
            url = getIntent().getStringExtra("webUrl");
        }

        if(url  != null) {
            toggleActionBar(true);
            // Exact string comparison, so any variation of these addresses, even in the query,
            // gets no title.
            if(url.equals("https://www.acme.example/terms-and-condition?headerFalse=true")) {
                setTitle(getString(R.string.tnc));
            } else if(url.equals("https://www.acme.example/privacy?headerFalse=true")) {
                setTitle(getString(R.string.privacy_policy));
            }

            // URLUtil only checks the address form, so a well-formed URL is loaded even if the
            // page does not exist.
            if(URLUtil.isValidUrl(url)) {
                webView.loadUrl(url);
            } else {
                AppUtils.INSTANCE.showRedToast(getString(R.string.invalid_url));
            }
        } else {
            AppUtils.INSTANCE.showRedToast(getString(R.string.no_url_found));
            finish();
        }
    }
    @Override
    public String getUrl() {
        return url;
    }
}
