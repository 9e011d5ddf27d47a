/*
 * Hosts a web page in a WebView and exposes this activity to the page's JavaScript as
 * "AndroidApp", so the page can drive loaders, toasts, dialogs, phone calls, audio recording,
 * location tracking and navigation to other screens. onCreate wires the views, registers a
 * NetworkStateReceiver, configures the WebView and its clients, seeds cookies and loads the
 * subclass's getUrl(). Traffic back to the page goes through sendEventToWeb and
 * dispatchLifecycleEvent, which call window.mobile.dispatchEvent for lifecycle, connectivity, back
 * presses and data replies. closeOnBack, loaderLayout and errorLayout are shared between the
 * bridge methods, the error view and back handling.
 */
package app.hybrid;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.models.Response;
import com.selrezo.partner.services.LocationUploadService;

import app.lead.LeadCache;
import app.network.RetrofitClient;
import app.network.BaseObserver;
import app.network.api.ApiService;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.ApiUrls;
import app.partner.util.BaseActivity;
import app.partner.util.LocationPermissionKt;
import app.partner.util.PrefsHelper;
import app.partner.util.SmartlookHelper;
import app.recording.RecordingManager;
import app.recording.RecordingStore;
import app.timer.CallTimerDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class HybridWebActivity extends BaseActivity
        implements NetworkStateReceiver.NetworkStateCallback {

    public static final String TAG = HybridWebActivity.class.getName();
    public static final String SIMPLE_TAG = HybridWebActivity.class.getSimpleName();
    public Toolbar toolbar;
    public WebView webView;
    public RelativeLayout loaderLayout;

    /**
     * Pending WebView file-chooser callback. onActivityResult answers it once for request code 3
     * and then clears it, so each pick is reported at most once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Fallback chooser result, used only when the chooser returns RESULT_OK without a data URI.
     */
    public Uri imageUri;

    /**
     * Page loaded in onCreate and reloaded by onGoodConnection. An empty value makes
     * onGoodConnection skip the reload.
     */
    public abstract String getUrl();

    /**
     * Read once in onCreate to choose the WebView layer type. Subclasses get a software layer
     * unless they override this to return true.
     */
    public boolean isHardwareLayerEnabled() {
        return false;
    }

    /**
     * True makes back and the toolbar close icon finish the activity. False forwards them to the
     * page as a BACK event. It is cleared when the page calls showLoader(false) and set again
     * whenever the error view is shown.
     */
    public boolean closeOnBack = true;

    public RelativeLayout errorLayout;
    public Button retryButton, closeButton;

    public TextView errorMessage;
    public TextView internetStrip;

    /**
     * Created and registered in onCreate, then unregistered in onDestroy together with its signal
     * listener.
     */
    public NetworkStateReceiver connectivityReceiver;
    /**
     * Static, so it is shared by every instance of every subclass. It is set when a masked call
     * succeeds and cleared in onDestroy.
     */
    public static CallTimerDialogFragment callTimerDialog;
    /**
     * dialNumber and business are saved by openDialer so that startMaskedCall can still use them
     * after the asynchronous permission prompt returns.
     */
    public String dialNumber;
    public String business;

    @Override
    public void onDisconnected() {
        // The slow-network strip is hidden because the full error view replaces the page.
        // showErrorView also hides the loader and sets closeOnBack to true.
        internetStrip.setVisibility(View.GONE);
        errorMessage.setText("No Internet Connection");
        showErrorView(true);
        dispatchLifecycleEvent(LifecycleEvent.OFFLINE);
    }

    @Override
    public void onGoodConnection() {
        // Reloads only when the previous load reached progress 100, so a load still in flight is
        // not restarted. The error view itself is left as it is; only its text is reset to the
        // generic message, so a later error no longer reads "No Internet Connection".
        if (!TextUtils.isEmpty(getUrl()) && webView.getProgress() == 100) {
            webView.loadUrl(getUrl());
        }
        internetStrip.setVisibility(View.GONE);
        errorMessage.setText(getString(R.string.something_went_wrong_please_try_again_in_some_time));
        dispatchLifecycleEvent(LifecycleEvent.ONLINE);
    }

    @Override
    public void onBadConnection() {
        // The banner text comes from preferences, with a built-in default when the key is absent.
        String slowConnectionText = PrefsHelper.INSTANCE.getString("slow_connection_banner_text", "Poor network connection...");
        internetStrip.setText(slowConnectionText);
        internetStrip.setBackgroundResource(R.color.grey);
        internetStrip.setVisibility(View.VISIBLE);
        dispatchLifecycleEvent(LifecycleEvent.SLOW_CONNECTIVITY);
    }

    @JavascriptInterface
    public void closeActivity(String value) {
        try {
            AppLogger.info("closeActivity called with: value = [" + value + "]");
            EventBus.getDefault().post(value);
            closeActivity();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void startSmartLookRecording(String tags) {
        SmartlookHelper.startRecording(tags, null, false, 6);
    }

    @JavascriptInterface
    public void startSmartLookRecording(String tags, String customIdentifier) {
        SmartlookHelper.startRecording(tags, customIdentifier, false, 4);
    }

    @JavascriptInterface
    public void stopSmartLookRecording() {
        SmartlookHelper.stopRecording();
    }

    @JavascriptInterface
    public void closeActivity() {
        AppLogger.debug("closeActivity: ");
        finish();
    }

    @JavascriptInterface
    public void consoleLog(String message) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:console.log(" + JSONObject.quote(message) + ");");
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @JavascriptInterface
    public String getAppInstallStatus(String packageNames) {
        String[] packageNameArray = packageNames.split(",");
        JSONArray jsonArray = new JSONArray();
        for (String packageName : packageNameArray) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", packageName);
                jsonObject.put("isInstalled", AppUtils.isPackageInstalled(getApplicationContext(), packageName));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                AppLogger.logException(e);
                consoleLog(e.getMessage());
            }
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public void initLocationTracking(String msg) {
        // The argument is only logged; it does not affect tracking.
        AppLogger.info("leadid from frontend" + msg);
        try {
            // As written, the result is true whenever fine location is granted, and the
            // background-location clause never changes it. Without fine location, the permission
            // dialog is shown instead of starting tracking.
            boolean isPermissionGranted = (Build.VERSION.SDK_INT >= 29
                    && LocationPermissionKt.isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && LocationPermissionKt.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
                    || LocationPermissionKt.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
            if (isPermissionGranted) {
                startLocationTracking();
            } else {
                LocationPermissionKt.showLocationDialog(HybridWebActivity.this);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Both numbers are reduced with lastTenDigits and must come out exactly ten characters long.
     * Otherwise no request is sent, a red toast appears and the loader is hidden. On a 200
     * response, the call timer dialog opens with a WebHostHolder listener for this activity.
     */
    public void callApiFromServer(Context context, String toPhone, String businessName) {
        String userPhone = PrefsHelper.INSTANCE.getString("userPhone", "");
        String fromNumber = AppUtils.INSTANCE.lastTenDigits(userPhone);
        String toNumber = AppUtils.INSTANCE.lastTenDigits(toPhone);
        if (fromNumber.length() == 10 && toNumber.length() == 10) {
            RetrofitClient.createRetrofit().create(ApiService.class).initiateCall("https://calls.partnerapp.example/api/v1/buzz/bridge/business", fromNumber, toNumber, businessName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(context, false, null) {
                        @Override
                        public void onError(Throwable e) {
                            // The base observer handles the error first, then the loader that
                            // openDialer showed is hidden.
                            super.onError(e);
                            hideLoader();
                        }

                        @Override
                        public void handleResponse(Object object) {
                            // This cast relies on the observer handing over the raw retrofit
                            // Response<ResponseBody>.
                            retrofit2.Response<ResponseBody> response = (retrofit2.Response<ResponseBody>) object;
                            try {
                                // isSuccessful accepts any 2xx code, but the extra check narrows
                                // success to exactly 200, so a 201 or 204 goes to the error
                                // branch.
                                if (response.isSuccessful() && response.code() == 200) {
                                    hideLoader();
                                    callTimerDialog = new CallTimerDialogFragment();
                                    WebHostHolder listener = new WebHostHolder(HybridWebActivity.this);
                                    callTimerDialog.setCancelable(true);
                                    callTimerDialog.listener = listener;
                                    callTimerDialog.show(getSupportFragmentManager(), CallTimerDialogFragment.class.getName());
                                } else {
                                    AppLogger.logException(new Exception("HybridWebActivity, callApiFromServer: FromNumber:" + fromNumber + ", ToNumber" + toNumber + ", Business:" + businessName + ", Message:" + response.message() + ", Response was not 200 :" + response.errorBody().string()));
                                    hideLoader();
                                    // The HTTP reason phrase is shown to the user. When it is
                                    // empty, a generic message is shown instead.
                                    String errorMessage = response.message();
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        errorMessage = "Something went wrong. Please try again";
                                    }
                                    AppUtils.INSTANCE.showRedToast(errorMessage);
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    });
        } else {
            AppUtils.INSTANCE.showRedToast("Invalid Phone Number");
            hideLoader();
        }
    }

    public final void startMaskedCall() {
        // The preference defaults to true, so the server-bridged call is used unless the flag is
        // stored as false. The direct-dial path hides the loader itself because no network
        // callback will do it.
        if (PrefsHelper.INSTANCE.getBoolean("call_masking_partner", true)) {
            callApiFromServer(this, dialNumber, business);
        } else {
            hideLoader();
            AppUtils.INSTANCE.dialPhone(this, dialNumber);
        }
    }

    @JavascriptInterface
    public void openDialer(String phoneNumber, String business) {
        try {
            if (loaderLayout != null) {
                runOnUiThread(new ProgressShower(this));
            } else {
                Toast.makeText(HybridWebActivity.this, "Your call will be connected shortly", Toast.LENGTH_SHORT).show();
            }
            this.dialNumber = phoneNumber;
            this.business = business;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                startMaskedCall();
            } else {
                // The loader is hidden at once, because the permission prompt may never lead to a
                // call.
                hideLoader();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isManuallyAsked = PrefsHelper.INSTANCE.getBoolean("permission_read_phone_state", false);
                    // Traced cases: on the first ask, flag=false and rationale=false, so the
                    // request is made. After one denial, the flag is set to true and rationale is
                    // true, so the request is made again. After "don't ask again", rationale
                    // becomes false while the flag stays true, so the settings dialog is shown
                    // instead. Below API 23, nothing further happens.
                    if (isManuallyAsked != shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        AppUtils.INSTANCE.showPermissionDialog(this);
                    } else {
                        // Request code 1 must match the check in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @JavascriptInterface
    public void openDialer(String phoneNumber) {
        AppUtils.INSTANCE.dialPhone(this, phoneNumber);
    }

    @JavascriptInterface
    public void openLeadDetails(String leadId) {
        startActivity(new Intent(this, LeadDetailsWebActivity.class).putExtra("leadId", leadId));
    }

    @JavascriptInterface
    public void openMap(String businessLat, String businessLng, String businessName) {
        AppUtils.INSTANCE.openMap(this, businessLat, businessLng, businessName);
    }

    @JavascriptInterface
    public void showToast(String type, String message, int duration) {
        if ("green".equalsIgnoreCase(type)) {
            AppUtils.INSTANCE.showGreenToast(message);
        } else if ("red".equalsIgnoreCase(type)) {
            AppUtils.INSTANCE.showRedToast(message);
        }
    }

    @JavascriptInterface
    public void toggleActionBar(boolean isShow) {
        try {
            // The action bar must be changed on the UI thread, and bridge calls do not arrive
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getSupportActionBar() != null) {
                        if (isShow) {
                            getSupportActionBar().show();
                        } else {
                            getSupportActionBar().hide();
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void showLoader(final boolean visible) {
        Log.i(TAG, "showLoader: " + visible);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loaderLayout) {
                    if (visible) {
                        loaderLayout.setVisibility(View.VISIBLE);
                    } else {
                        loaderLayout.setVisibility(View.GONE);
                        closeOnBack = false;
                        showErrorView(false);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null or empty titles are ignored. Otherwise, surrounding whitespace is
                    // trimmed and embedded newlines are removed, so "\n Leads\n" becomes "Leads".
                    if (!TextUtils.isEmpty(title) && getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(title.trim().replace("\n", ""));
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    public void startLocationTracking() {
        try {
            AppUtils.INSTANCE.showGreenToast("Location tracking started");
            Intent locIntent = new Intent(HybridWebActivity.this, LocationUploadService.class);
            // Request code 0 and an equal Intent let stopLocationTracking rebuild a matching
            // PendingIntent to cancel this alarm.
            PendingIntent locPending;
            // From API 31 (S), a PendingIntent must state its mutability explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                locPending = PendingIntent.getService(HybridWebActivity.this, 0, locIntent, PendingIntent.FLAG_MUTABLE);
            else
                locPending = PendingIntent.getService(HybridWebActivity.this, 0, locIntent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP starts the service immediately, then every 2*60*1000 = 120000 ms (two
            // minutes), waking the device if needed. Calling this again replaces the earlier alarm
            // for the same PendingIntent.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 2 * 60 * 1000, locPending);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void stopLocationTracking() {
        try {
            // Stops the service run currently in progress, then cancels the repeating alarm with a
            // PendingIntent built the same way as in startLocationTracking.
            stopService(new Intent(HybridWebActivity.this, LocationUploadService.class));
            Intent locIntent = new Intent(HybridWebActivity.this, LocationUploadService.class);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getService(HybridWebActivity.this, 0, locIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendMeData() {
        HybridWebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gson wraps the cookie header as a JSON string literal, so it can be inserted
                // directly as a JS argument. With no cookies, getCookie returns null and the page
                // receives null.
                String appCookies = CookieManager.getInstance().getCookie(ApiUrls.baseUrl);
                sendEventToWeb("appCookies", new Gson().toJson(appCookies));
            }
        });
    }

    @JavascriptInterface
    public void sendMePartnerDetails() {
        try {
            // Every value defaults to an empty string, so a user who is not logged in yields a
            // payload of empty fields rather than an error.
            String userId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userId", "");
            String partnerId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerId", "");
            String userFullName = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userFullName", "");
            String userEmail = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail", "");
            String userPhone = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userPhone", "");

            String businessName = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("businessName", "");
            String services = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("services", "");

            String companyId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("companyId", "");
            boolean isSupervisor = PrefsHelper.INSTANCE.getBoolean("isSupervisor", false);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("partnerId", partnerId);
            jsonObject.put("userFullName", userFullName);
            jsonObject.put("userEmail", userEmail);
            jsonObject.put("userPhone", userPhone);
            jsonObject.put("businessName", businessName);
            jsonObject.put("isSupervisor", isSupervisor);
            jsonObject.put("companyId", companyId);

            // "services" is stored as JSON array text and parsed here so the page gets a real
            // array. Malformed text throws, the catch logs it, and no event is sent.
            if (!TextUtils.isEmpty(services)) {
                JSONArray jsonArray = new JSONArray(services);
                jsonObject.put("services", jsonArray);
            }

            AppLogger.info("partnerDetails called " + new Gson().toJson(jsonObject.toString()));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The object is serialized to text and then Gson-quoted, so the page receives
                    // a string containing JSON, such as "{\"userId\":\"42\"}", and must parse it
                    // itself.
                    sendEventToWeb("partnerDetails", new Gson().toJson(jsonObject.toString()));
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendVersionDetails() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("versionName", versionName);
            jsonObject.put("versionCode", versionCode);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This uses the same double encoding as partnerDetails: the page receives the
                    // version object as a JSON string.
                    sendEventToWeb("appVersionDetails", new Gson().toJson(jsonObject.toString()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * eventData is spliced in unquoted as a JS expression, so callers must pass a valid JS
     * literal; that is why they wrap it with Gson.toJson. eventName goes inside single quotes.
     * Nothing is sent while the WebView has no URL, and each event is also echoed to the page
     * console.
     */
    public void sendEventToWeb(final String eventName, final String eventData) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webView && !TextUtils.isEmpty(webView.getUrl())) {
                        webView.loadUrl("javascript:window.mobile.dispatchEvent('" + eventName + "'," + eventData + ")");
                        consoleLog(eventName + ": " + eventData);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * This works like sendEventToWeb but without data, and it runs on the caller's thread rather
     * than being posted. Events raised while the WebView has no URL are dropped.
     */
    public void dispatchLifecycleEvent(final LifecycleEvent event) {
        if (null != webView && !TextUtils.isEmpty(webView.getUrl())) {
            webView.loadUrl("javascript:window.mobile.dispatchEvent('" + event.getEvent() + "')");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is reported to the page first, whatever the request code.
        dispatchLifecycleEvent(LifecycleEvent.onActivityResult(requestCode, resultCode));
        AppLogger.info("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request code 3 is the file-chooser flow. The returned data URI is preferred, then
        // imageUri, else null. A null value tells the WebView the pick was cancelled, so its
        // chooser can be opened again.
        if (requestCode == 3) {
            AppLogger.info("onActivityResult() called inside REQUEST_FILE_CHOOSER imageUri = [" + imageUri + "]");
            if (null == filePathCallback) return;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                } else if (imageUri != null) {
                    filePathCallback.onReceiveValue(new Uri[]{imageUri});
                } else {
                    filePathCallback.onReceiveValue(null);
                }

            } else {
                filePathCallback.onReceiveValue(null);
            }

            // Cleared so a later result cannot deliver a second value to a callback that has
            // already been answered.
            filePathCallback = null;
        }
    }

    @JavascriptInterface
    public void showAlert(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is a message-only dialog with no buttons; the user dismisses it with back
                // or an outside tap.
                AlertDialog.Builder builder = new AlertDialog.Builder(HybridWebActivity.this);
                builder.setMessage(message);
                builder.show();
            }
        });
    }

    @JavascriptInterface
    public void openOTPScreen(String name, String phoneNumber, String otpBtnName, String leadTypeKey, String serviceType, boolean startJob) {
        try {

            // The key is mapped through the cached config when one exists, and a key missing from
            // it gives "". Without a config, the key itself is passed on as the lead type.
            String leadType = LeadCache.getInstance().configObject != null ? LeadCache.getInstance().configObject.optString(leadTypeKey, "") : leadTypeKey;
            Intent intent = new Intent(HybridWebActivity.this, GetStartedActivity.class);
            intent.putExtra("openOTPScreen", true);
            intent.putExtra("name", name);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("partnerPhone", PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("partnerPhone", ""));
            intent.putExtra("otpBtnName", otpBtnName);
            intent.putExtra("leadType", leadType);
            intent.putExtra("serviceType", serviceType);
            intent.putExtra("startJob", startJob);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onBackPressed() {
        // This is the only back handling; the page decides what BACK means once closeOnBack is
        // false.
        if (closeOnBack) {
            finish();
        } else {
            dispatchLifecycleEvent(LifecycleEvent.BACK);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hybrid_web);
        toolbar = findViewById(R.id.tb_webactivity);
        webView = findViewById(R.id.webView);
        loaderLayout = findViewById(R.id.rl_loader);
        errorLayout = findViewById(R.id.rl_error_view);
        closeButton = findViewById(R.id.btn_close);
        retryButton = findViewById(R.id.btn_retry);
        errorMessage = findViewById(R.id.tv_error_msg);
        internetStrip = findViewById(R.id.tvInternetStrip);
        connectivityReceiver = new NetworkStateReceiver();
        // Registers this activity as a listener, then immediately treats the connection as good so
        // the initial error text and state are set before any broadcast arrives.
        connectivityReceiver.listeners.add(this);
        connectivityReceiver.notifyListener(this, "good");
        try {
            // Registration failures are only logged, so the page still loads without connectivity
            // updates.
            IntentFilter f = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(connectivityReceiver, f);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebChromeClient(new HybridChromeClient(this));
        webView.setDrawingCacheEnabled(true);
        WebView.enableSlowWholeDocumentDraw();
        // Software rendering is the default. Subclasses opt into a hardware layer through
        // isHardwareLayerEnabled.
        webView.setLayerType(isHardwareLayerEnabled() ? View.LAYER_TYPE_HARDWARE : WebView.LAYER_TYPE_SOFTWARE, null);

        AppLogger.debug("GetUrl in Hybrid: " + ApiUrls.baseUrl);
        // The WebViewClient is chosen from a substring of the base URL, not from the build type.
        if (ApiUrls.baseUrl.contains("blackbox")) {
            try {
                AppLogger.debug("WebViewClient initBlackBoxWebViewClient: " + getUrl());
                webView.setWebViewClient(new BlackBoxWebViewClient(this));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            try {
                AppLogger.debug("WebViewClient initProdWebViewClient: " + getUrl());
                webView.setWebViewClient(new ProdWebViewClient(this));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        Set<String> savedCookies = PreferenceManager.getDefaultSharedPreferences(HybridWebActivity.this).getStringSet("PREF_COOKIES", new HashSet<String>());
        for (String cookie : savedCookies) {
            // Saved cookies that carry the desktop device flag are skipped, because nbDevice=app
            // is set just below.
            if (!cookie.contains("nbDevice=desktop")) {
                CookieManager.getInstance().setCookie(ApiUrls.baseUrl, cookie + ";");
            }
            // Only the cookie name is printed; values may hold session tokens
            System.out.println("HybridWebActivity cookies : " + cookie.split("=")[0]);
        }
        // These cookies are set after the saved ones, so they override any saved cookie of the
        // same name on the base URL.
        CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "nbDevice=app;");
        CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "sourceApp=Android;");
        CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "headerFalse=true;");
        // These two cookies use a leading-dot domain, so they apply to every subdomain rather than
        // only the base URL.
        CookieManager.getInstance().setCookie(".partnerapp.example", "JSESSION=" + AppUtils.INSTANCE.getJsessionId());
        CookieManager.getInstance().setCookie(".partnerapp.example", "mbTrackID=" + PrefsHelper.INSTANCE.getTrackId());
        CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "JSESSION=" + "; domain=" + ApiUrls.baseUrl + "; expires=Thu, 01 Jan 1970 00:00:00 GMT");
        CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "partnerAppVersion=2.3.76;");
        // The stored value may be "NAME=value" or a bare value. For example,
        // "SPRING_SECURITY_REMEMBER_ME_COOKIE=abc" becomes "abc", and "abc" stays as it is. For
        // "X=ab=c", only "ab" is kept. An empty value adds no cookie.
        String rememberMeToken = PrefsHelper.INSTANCE.getString("SPRING_SECURITY_REMEMBER_ME_COOKIE", "");
        String[] rememberMeArray = rememberMeToken.split("=");
        if (rememberMeToken.contains("=") && rememberMeArray.length >= 2) {
            rememberMeToken = rememberMeArray[1];
        }
        if (!rememberMeToken.isEmpty()) {
            CookieManager.getInstance().setCookie(ApiUrls.baseUrl, "SPRING_SECURITY_REMEMBER_ME_COOKIE=" + rememberMeToken);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        // The interface is registered before loadUrl, so scripts on the first page can already
        // call AndroidApp.
        webView.addJavascriptInterface(this, "AndroidApp");
        // The loader stays visible until the page calls showLoader(false), hideLoader runs, or the
        // error view appears.
        loaderLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(getUrl());

        loaderLayout.setOnClickListener(new NoOpClickListener(this));
        retryButton.setOnClickListener(new ReloadClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        Bundle bundle = getIntent().getExtras();
        // The check uses the "route" extra, but the value passed on is "messageType", given as
        // both route arguments, together with "uniqueCode".
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("route"))) {
            String uniqueCode = bundle.getString("uniqueCode");
            String route = bundle.getString("messageType");
            AppUtils.handleNotificationEvent(getString(R.string.notification_open), route, route, uniqueCode, this);
        }
    }

    /**
     * Posted to the UI thread so network callbacks and bridge threads can call it. Unlike
     * showLoader(false), it leaves closeOnBack and the error view untouched.
     */
    public final void hideLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loaderLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's close icon follows the same closeOnBack rule as the hardware back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Showing the error view always makes back finish the activity. Hiding it does not restore
     * closeOnBack. Either way, the loader is hidden.
     */
    public final void showErrorView(boolean show) {
        if (show) {
            errorLayout.setVisibility(View.VISIBLE);
            closeOnBack = true;
        } else {
            errorLayout.setVisibility(View.GONE);

        }
        loaderLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycleEvent(LifecycleEvent.ON_START);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        dispatchLifecycleEvent(LifecycleEvent.ON_RESTART);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
    }

    @Override
    public void onDestroy() {
        // Unregistering the receiver and stopping phone-state listening keeps them from outliving
        // this activity. The static dialog reference is cleared so later instances do not see this
        // one's dialog.
        super.onDestroy();
        dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);
        unregisterReceiver(connectivityReceiver);
        if (connectivityReceiver.telephonyManager != null) {
            connectivityReceiver.telephonyManager.listen(connectivityReceiver.signalListener, PhoneStateListener.LISTEN_NONE);
        }
        connectivityReceiver.signalListener = null;
        callTimerDialog = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from openDialer. A grant resumes the call with the saved dialNumber and
        // business. A denial records that the user was asked, which openDialer compares with the
        // rationale flag.
        if (1 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startMaskedCall();
            } else {
                PrefsHelper.INSTANCE.putBoolean("permission_read_phone_state", true);
            }
        }
    }

    @JavascriptInterface
    public void startVoiceRecording(String dispositionValue) {
        // Without RECORD_AUDIO, the permission dialog is shown and nothing is recorded. With it, a
        // non-empty disposition and RecordingManager.partnerId start a new recording, and anything
        // else is handled as a stop request.
        if (ContextCompat.checkSelfPermission(AppController.instance, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                String recordingTag = RecordingManager.partnerId;
                AppLogger.debug("startRecording: " + dispositionValue + " " + recordingTag);
                if (!TextUtils.isEmpty(dispositionValue) && !TextUtils.isEmpty(recordingTag)) {
                    // Clears the stored recording paths before a new recording begins.
                    PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).edit()
                            .remove("savedAudioRecordingPaths").apply();
                    // Releases any earlier recorder, because only one MediaRecorder is kept in the
                    // shared static field.
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.release();
                    }
                    RecordingManager.mediaRecorder = new MediaRecorder();
                    RecordingManager.mediaRecorder.setAudioChannels(1);
                    if (RecordingManager.mediaRecorder != null) {
                        // MediaRecorder's state machine requires this order: source, then output
                        // format, then encoder, then output file, prepare and start. Calling them
                        // out of order throws IllegalStateException.
                        RecordingManager.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.setAudioEncodingBitRate(8000);
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.setAudioSamplingRate(5512);
                    }
                    Date today = Calendar.getInstance().getTime();
                    // Gives a name such as rec_<yyyy-MM-dd_HH:mm:ss>_<tag>_<disposition>.aac in
                    // the app's external Music directory. Locale.ENGLISH keeps the digits in
                    // ASCII.
                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.ENGLISH).format(today);
                    File directory = new File(String.valueOf(AppController.instance.getExternalFilesDir(Environment.DIRECTORY_MUSIC)));
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    File audioFilePath = new File(directory.getAbsolutePath() + File.separator + "rec_" + formattedDate + "_" + recordingTag + "_" + dispositionValue + ".aac");
                    // Resolves the path and requires its parent to be the recordings directory
                    // itself. A tag or disposition containing a separator, such as "a/../../x",
                    // lands elsewhere and is rejected with an exception, which the catch below
                    // logs.
                    File audioParent = audioFilePath.getCanonicalFile().getParentFile();
                    if (audioParent == null || !audioParent.equals(directory.getCanonicalFile())) {
                        throw new IllegalArgumentException("Invalid recording file name: " + audioFilePath.getName());
                    }
                    AppLogger.debug("startRecording fileName: " + audioFilePath);
                    if (!audioFilePath.exists()) {
                        audioFilePath.createNewFile();
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.setOutputFile(audioFilePath.getAbsolutePath());
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.prepare();
                    }
                    if (RecordingManager.mediaRecorder != null) {
                        RecordingManager.mediaRecorder.start();
                    }
                    // The path is recorded with its disposition only after start() succeeds, so
                    // failed attempts leave no entry.
                    RecordingStore.addRecordingPath(audioFilePath.toString(), dispositionValue);
                } else {
                    RecordingManager.stopRecording(dispositionValue);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                // On any failure, the recorder is released and nulled so the next start does not
                // reuse a half-configured instance.
                if (RecordingManager.mediaRecorder != null) {
                    RecordingManager.mediaRecorder.release();
                    RecordingManager.mediaRecorder = null;
                }
            }
        } else {
            RecordingStore.showPermissionDialog(this);
        }
    }

    @JavascriptInterface
    public void stopVoiceRecording(String debugString) {
        RecordingManager.stopRecording(debugString);
    }

    @JavascriptInterface
    public void startDownloadPDF(final String url) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url)) return;

        // Create an intent for the browser
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try to open with a specific package
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // If the specific package is not found, fallback to generic browser handling
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void refreshLeadsList() {
        try {
            AppLogger.debug("refreshLeadsList: ");
            // Posts a Response with status code 1003 on EventBus. Subscribers elsewhere decide how
            // to act on it.
            Response noBrokerResponse = new Response();
            noBrokerResponse.setStatusCode(1003);
            EventBus.getDefault().post(noBrokerResponse);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
}
