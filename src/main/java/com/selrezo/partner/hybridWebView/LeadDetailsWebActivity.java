/*
 * Shows one lead's details in the hybrid web view. The lead arrives either as a JSON string in the
 * intent or, when only a lead id is given, by fetching it from the jobs API. Both paths end in
 * loadWebView, which picks a page path by service type, and in applyRelocationType, which sets
 * session fields on AppController from the lead JSON. The page then pulls the lead and the cached
 * config back through sendMeData and sendMeEnumMap. EventBus registration happens in loadWebView,
 * so status events reach this activity only after a page load has begun.
 */
package com.selrezo.partner.hybridWebView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.models.Response;

import app.hybrid.ActivityUrlLoader;
import app.hybrid.HybridWebActivity;
import app.hybrid.LifecycleEvent;
import app.lead.LeadCache;
import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadDetailsWebActivity extends HybridWebActivity {
    /**
     * webUrl starts as the base URL, and loadWebView appends one page path to it. leadsJsonStr
     * holds one lead as a JSON object string. leadId is that lead's id, taken from the intent or
     * parsed out of leadsJsonStr.
     */
    public String webUrl = ApiUrls.baseUrl,leadsJsonStr,leadId;
    public AppUtils.ServiceType serviceType;
    public final String jobsUrlPrefix = ApiUrls.jobsUrl;
    public final String legalJobsUrl = ApiUrls.legalNewJobsUrl;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Appended to jobsUrlPrefix in fetchLeadDetails, so the non-legal URL is the prefix followed
     * by "0".
     */
    public static final int NONE = 0;
    // remaining retries when the response cannot be parsed; kept across the retried requests
    public final int[] retriesLeft = {3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getIntent() != null) {
            if (getIntent().hasExtra("leadsJsonStr")) {
                leadsJsonStr = getIntent().getStringExtra("leadsJsonStr");
            }
            // applyRelocationType runs here while leadId is still null, so it reads the id and
            // relocation type out of leadsJsonStr; with no leadsJsonStr it only clears the session
            // token.
            if (getIntent().hasExtra("serviceType")) {
                serviceType = (AppUtils.ServiceType) getIntent().getSerializableExtra("serviceType");
                applyRelocationType();
            }

            // A lead passed in the intent skips the network entirely. The leadId extra is read
            // only when no lead JSON came in; with neither extra, no page is loaded.
            if (leadsJsonStr != null) {
                loadWebView();
            } else {
                if (getIntent().hasExtra("leadId")) {
                    leadId = getIntent().getStringExtra("leadId");
                    fetchLeadDetails(leadId);
                }
            }
        }


    }

    /**
     * EventBus delivers this on the main thread. Only a Response with status code 1002 is
     * forwarded to the page, as OTP_VERIFIED_FOR_JOB.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
       if (response != null && response.getStatusCode() == 1002) {
            dispatchLifecycleEvent(LifecycleEvent.OTP_VERIFIED_FOR_JOB);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // This is the same CompositeDisposable that is passed to each LeadDetailsObserver's base
        // class.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Returns no URL; this activity loads its page itself through loadWebView.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isHardwareLayerEnabled() {
        return true;
    }

    /**
     * Page script calls this on the WebView's bridge thread, so the reply is posted to the UI
     * thread. Gson wraps the lead string as a JSON string literal, e.g. {"id":"7"} is sent as
     * "{\"id\":\"7\"}", which the page must parse again.
     */
    @Override
    @JavascriptInterface
    public void sendMeData() {


        AppLogger.logDebug("called " + new Gson().toJson(leadsJsonStr));

        runOnUiThread(new Runnable() {
            public void run() {
                sendEventToWeb("leadDetails", new Gson().toJson(leadsJsonStr));

            }
        });
    }

 /**
  * Sends the cached config quoted the same way. When LeadCache holds no config, the page gets no
  * enumMap event.
  */
 @JavascriptInterface
    public void sendMeEnumMap() {

        JSONObject config = LeadCache.getInstance().configObject;
    if(config != null) {
            AppLogger.logDebug("called " + new Gson().toJson(config.toString()));

            runOnUiThread(new Runnable() {
                public void run() {
                    sendEventToWeb("enumMap", new Gson().toJson(config.toString()));

                }
            });
        }
    }


    /**
     * Shows a progress dialog, then runs the request on the io scheduler and handles the reply on
     * the main thread in LeadDetailsObserver, which is responsible for dismissing the dialog.
     */
    public final void fetchLeadDetails(String leadId) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Partners with a legal service use legalJobsUrl; all others use jobsUrlPrefix + NONE.
        String url = AppUtils.INSTANCE.hasLegalService() ? legalJobsUrl : jobsUrlPrefix + NONE;
        String partnerId = PrefsHelper.INSTANCE.getPartnerId();

        // The supervisor flag defaults to false when absent from prefs and goes in as the last
        // request argument.
        boolean isSuperVisor = PrefsHelper.INSTANCE.getBoolean("isSupervisor", false);
        RetrofitClient.createRetrofit().
                create(ApiService.class)
                .getLeads(url, leadId, partnerId, null, null, null, null, isSuperVisor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LeadDetailsObserver(progressDialog, leadId));
    }

    /**
     * The lead request's callback. A retry runs fetchLeadDetails again on its activity.
     */
    public final class LeadDetailsObserver extends BaseObserver {
        public final LeadDetailsWebActivity activity = LeadDetailsWebActivity.this;
        public final ProgressDialog progressDialog;
        public final String leadId;

        public LeadDetailsObserver(ProgressDialog progressDialog, String leadId) {
            super(LeadDetailsWebActivity.this, true, LeadDetailsWebActivity.this.disposables);
            this.progressDialog = progressDialog;
            this.leadId = leadId;
        }

                    /**
                     * The dialog is dismissed before parsing, so it closes on every outcome. Only
                     * sts == 1 with a nested data.data array loads anything; any other reply
                     * leaves the screen without a page and without a retry. The first array
                     * element is taken as the lead. HOME_STORE_LEAD maps to PACKERS_MOVERS,
                     * HS_INTERIOR_LEAD maps to INTERIOR, and anything else maps to null, which
                     * loadWebView sends to the generic partner page.
                     */
                    @Override
                        public void handleResponse(Object base) {
                            ResponseBody responseBody = (ResponseBody) base;
                            try {
                                progressDialog.dismiss();
                                JSONObject jsonObject = new JSONObject(responseBody.string());
                                if (jsonObject.optInt("sts") == 1) {
                                    if (jsonObject.has("data")) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        if (data.has("data")) {
                                            JSONArray jsonArray = data.getJSONArray("data");
                                            // An empty array throws here, as does a missing
                                            // leadType below; both land in the retry branch.
                                            JSONObject jsonObjectLead = jsonArray.getJSONObject(0);
                                            serviceType = jsonObjectLead.getString("leadType").equals("HOME_STORE_LEAD") ? AppUtils.ServiceType.PACKERS_MOVERS : jsonObjectLead.getString("leadType").equals("HS_INTERIOR_LEAD") ? AppUtils.ServiceType.INTERIOR : null;
                                            leadsJsonStr = jsonObjectLead.toString();
                                            // The page loads before applyRelocationType here.
                                            // Because leadId was already set from the intent,
                                            // applyRelocationType skips parsing and only clears
                                            // the session token.
                                            loadWebView();
                                            applyRelocationType();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // retriesLeft is decremented before the check. Values 2, 1 and 0
                                // retry and -1 gives up, so there are three retries after the
                                // first failure.
                                retriesLeft[0] = retriesLeft[0] - 1;
                                if (retriesLeft[0] >= 0) {
                                    // Retries after 2000 ms through an ActivityUrlLoader built
                                    // from this observer and the same leadId.
                                    new Handler().postDelayed(new ActivityUrlLoader(this, leadId), 2000);
                                } else {
                                    progressDialog.dismiss();
                                    AppLogger.logException(ex);
                                    // When the retries run out, MainActivity is opened with
                                    // deepLink MY_JOBS; this activity is not finished.
                                    Intent intent = new Intent(LeadDetailsWebActivity.this, MainActivity.class);
                                    intent.putExtra("deepLink", "MY_JOBS");
                                    startActivity(intent);
                                }
                            }

                        }

                        /**
                         * Transport errors do not touch retriesLeft. The dialog is closed, and
                         * BaseObserver handles the error.
                         */
                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            super.onError(e);
                        }
    }
    /**
     * PACKERS_MOVERS appends hs-app/pnm, INTERIOR appends hs-app/interiors, and null or any other
     * type appends home-service/mobile/partner. The bus registration sits here rather than in
     * onCreate, which ties OTP events to an actual page load.
     */
    public final void loadWebView() {
        if (serviceType != null && serviceType.equals(AppUtils.ServiceType.PACKERS_MOVERS)) {
            webUrl = webUrl + "hs-app/pnm";
        } else if (serviceType != null && serviceType.equals(AppUtils.ServiceType.INTERIOR)) {
            webUrl = webUrl + "hs-app/interiors";
        } else {
            webUrl = webUrl + "home-service/mobile/partner";
        }
        EventBus.getDefault().register(this);
        webView.loadUrl(webUrl);
    }

    /**
     * Parses leadsJsonStr only while leadId is null. A missing id or relocationType key throws
     * JSONException and leaves relocationType empty, but an id read before the failure stays in
     * leadId. Only MOVERS_ONLY sets deviceId and puts the lead id in sessionToken. Every other
     * outcome empties sessionToken and leaves deviceId as it was.
     */
    public final void applyRelocationType() {
        String relocationType = "";
        try {
            if(leadId == null && leadsJsonStr != null) {
                JSONObject jsonObject = new JSONObject(leadsJsonStr);
                leadId = jsonObject.getString("id");
                relocationType = jsonObject.getString("relocationType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            relocationType = "";
        }

        if(!relocationType.equals("") && relocationType.equals("MOVERS_ONLY")){
            AppController.deviceId = "MOVERS_ONLY";
            AppController.sessionToken = leadId;
        } else {
            AppController.sessionToken = "";
        }
    }

}
