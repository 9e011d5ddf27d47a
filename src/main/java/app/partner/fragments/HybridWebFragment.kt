/*
 * Hosts a WebView that loads the partner web app for a given endpoint and exposes this fragment to
 * page script under the name AndroidApp. Script calls the annotated methods to open native
 * screens, dial a number, read stored partner details, check installed packages and toggle a
 * loader. These calls arrive on a WebView thread, so UI work is posted to the main thread. Native
 * code talks back by evaluating window.mobile.dispatchEvent in the page. Before the first load,
 * syncCookies seeds the cookie store from preferences. onActivityResult completes uploads begun by
 * HybridChromeClient through the shared filePathCallback and imageUri.
 */
package app.partner.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.hybrid.HybridWebActivity
import app.hybrid.LifecycleEvent
import app.lead.LeadCache
import app.callback.CompletionCallback
import app.partner.util.ApiUrls
import app.partner.util.AppLogger
import app.partner.util.AppUtils
import app.partner.util.PrefsHelper
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.selrezo.partner.R
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot
import com.selrezo.partner.activities.MainActivity
import com.selrezo.partner.activities.ReferAppActivity
import com.selrezo.partner.hybridWebView.ApplyLeaveWebActivity
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity
import com.selrezo.partner.hybridWebView.MySubscriptionsWebActivity
import org.json.JSONArray
import org.json.JSONObject

class HybridWebFragment : BaseFragment() {
    /**
     * Non-null only between onViewCreated and onDestroyView, and bridge calls and activity results
     * can arrive outside that window.
     */
    var webView: WebView? = null
    /**
     * Assigned in onAttach from the host activity.
     */
    @JvmField var mainActivity: CompletionCallback? = null
    /**
     * Pending upload callback shared with HybridChromeClient; it is non-null only while a chooser
     * result is outstanding and must receive exactly one value.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Planned camera output, set by HybridChromeClient before launching the capture.
     */
    var imageUri: Uri? = null
    /**
     * Query string appended to the page URL, read from the arguments in onCreate.
     */
    var endPoint = ""
    /**
     * Global name under which page script reaches the bridge methods, as in
     * AndroidApp.applyLeave().
     */
    private val interfaceName = "AndroidApp"
    /**
     * Shared with HybridChromeClient so onActivityResult can recognise camera launches made for
     * uploads.
     */
    val fileChooserRequestCode = 1

    /**
     * Like every bridge method here, this is called by page script on a WebView background thread,
     * not the UI thread.
     */
    @JavascriptInterface
    fun mySubscriptions() {
        startActivity(Intent(activity, MySubscriptionsWebActivity::class.java))
    }

    @JavascriptInterface
    fun applyLeave() {
        startActivity(Intent(activity, ApplyLeaveWebActivity::class.java))
    }

    /**
     * The leading plus is added here, so "1234567890" becomes tel:+1234567890. ACTION_DIAL only
     * prefills the dialer. A failure such as having no dialer app is logged and not reported to
     * the page.
     */
    @JavascriptInterface
    fun openHelpDesk(phoneNumber: String) {
        try {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:+$phoneNumber")
            requireContext().startActivity(dialIntent)
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }

    @JavascriptInterface
    fun openShareAndEarn() {
        startActivity(Intent(activity, ReferAppActivity::class.java))
    }

    @JavascriptInterface
    fun seeEarningInDetail() {
        startActivity(Intent(activity, MyEarningsWebActivity::class.java))
    }

    @JavascriptInterface
    fun openAppSettings() {
        startActivity(
            Intent(
                activity, ActivityNotificationTroubleshoot::class.java
            )
        )
    }

    /**
     * Reads the cached config on the calling thread, then hands it to EnumMapUploader on the UI
     * thread, where WebView calls must run.
     */
    @JavascriptInterface
    fun sendMeEnumMap() {
        val config = LeadCache.getInstance().configObject
        requireActivity().runOnUiThread(EnumMapUploader(config, this@HybridWebFragment))
    }

    @JavascriptInterface
    fun sendMePartnerDetails() {
        // Builds a JSON snapshot of the signed-in partner from default SharedPreferences, where a
        // missing string comes out as an empty value.
        try {

            val userId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("userId", "")
            val partnerId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("partnerId", "")
            val userName = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("userFullName", "")
            val email = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("userEmail", "")
            val phone = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("userPhone", "")
            val businessName =
                PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                    .getString("businessName", "")
            val isSuperVisor = PrefsHelper.INSTANCE.getBoolean("isSupervisor", false)
            val companyId = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("companyId", "")
            val services = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("services", "")
            val userInfo = JSONObject()


            userInfo.put("userId", userId)
            userInfo.put("partnerId", partnerId)
            userInfo.put("userFullName", userName)
            userInfo.put("userEmail", email)
            userInfo.put("userPhone", phone)
            userInfo.put("businessName", businessName)
            userInfo.put("isSupervisor", isSuperVisor)
            userInfo.put("companyId", companyId)
            // services is stored as JSON array text and parsed here so the page receives a real
            // array, and it is omitted when empty. Malformed text throws JSONException, which is
            // logged, and then nothing is sent.
            if (!TextUtils.isEmpty(services)) {
                userInfo.put("services", JSONArray(services))
            }

            AppLogger.log("partnerDetails called " + Gson().toJson(userInfo.toString()))
            // The finished object goes to PartnerDetailsSaver on the UI thread.
            requireActivity().runOnUiThread(PartnerDetailsSaver(this@HybridWebFragment, userInfo))
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }

    @JavascriptInterface
    fun consoleLog(log: String) {
        try {
            // Posting through the WebView runs the runnable on the UI thread. If webView is
            // already null, the exception is caught and logged.
            webView!!.post(
                ConsoleLogRunnable(
                    this@HybridWebFragment,
                    log
                )
            )
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }

    @JavascriptInterface
    fun showLoader(show: Boolean) {
        Log.i(HybridWebActivity.SIMPLE_TAG, "showLoader: $show")
        // Hands the page's flag to ProgressVisibilityRunnable on the UI thread.
        requireActivity().runOnUiThread(ProgressVisibilityRunnable(this@HybridWebFragment, show))
    }

    @JavascriptInterface
    fun getAppInstallStatus(packageNamesString: String): String {
        // Returns synchronously to the caller, so "a.b,c.d" gives
        // [{"packageName":"a.b","isInstalled":...},{"packageName":"c.d",...}]. Trailing empty
        // names are dropped, so "" gives [], while an inner empty entry from "a,,b" is still
        // checked.
        val packageNames =
            packageNamesString.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val appInstallStatusArray = JSONArray()
        for (packageName in packageNames) {
            try {
                val appInstallStatus = JSONObject()
                appInstallStatus.put("packageName", packageName)
                appInstallStatus.put(
                    "isInstalled",
                    AppUtils.isPackageInstalled(activity, packageName))
                appInstallStatusArray.put(appInstallStatus)
            } catch (e: Exception) {
                AppLogger.logError(e)
                consoleLog(e.message!!)
            }
        }
        return appInstallStatusArray.toString()
    }

    /**
     * data is spliced in as a raw JavaScript expression, so callers pass a literal:
     * dispatchEvent("x", "{\"a\":1}") runs window.mobile.dispatchEvent('x',{"a":1}). Nothing is
     * sent before the WebView has a URL.
     */
    fun dispatchEvent(eventId: String, data: String) {
        if (webView != null) {
            if (!TextUtils.isEmpty(webView!!.url)) {
                webView!!.loadUrl("javascript:window.mobile.dispatchEvent('$eventId',$data)")
            }
        }
    }

    private fun syncCookies() {
        try {
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity)
            // Replays stored cookies onto the base URL, skipping any that carry nbDevice=desktop
            // so that only the nbDevice=app value set next is present.
            val cookies =
                sharedPreferences.getStringSet("PREF_COOKIES", HashSet<String?>())
                        as HashSet<String>
            val domain = ApiUrls.baseUrl
            for (cookieStr in cookies) {
                if (!cookieStr.contains("nbDevice=desktop")) {
                    CookieManager.getInstance().setCookie(domain, "$cookieStr;")
                }
            }
            CookieManager.getInstance().setCookie(domain, "nbDevice=app;")
            CookieManager.getInstance().setCookie(domain, "headerFalse=true;")
            CookieManager.getInstance().setCookie(domain, "_ud_login=true;")
            // The JSESSION and mbTrackID cookies are set on the dotted parent-domain form so that
            // subdomains receive them too.
            CookieManager.getInstance()
                .setCookie(".partnerhub.example", "JSESSION=" + AppUtils.INSTANCE.getJsessionId())
            CookieManager.getInstance().setCookie(".partnerhub.example",
                    "mbTrackID=" + PrefsHelper.INSTANCE.getTrackId()
                )
            // A past expiry removes any JSESSION cookie scoped to the base URL itself, which
            // leaves the domain-wide one set above.
            CookieManager.getInstance().setCookie(
                domain, "JSESSION=; domain=$domain; expires=Thu, 01 Jan 1970 00:00:00 GMT"
            )
            CookieManager.getInstance()
                .setCookie(domain, "partnerAppVersion=2.3.76;")

            // Set remember-me cookie
            var rememberMe = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                .getString("SPRING_SECURITY_REMEMBER_ME_COOKIE", "")!!
            // The stored value may be a whole pair or just the value.
            // "SPRING_SECURITY_REMEMBER_ME_COOKIE=abc" is cut to "abc", while "abc" stays as it
            // is. An empty value sets nothing.
            val rememberMeParts = rememberMe
                .split("=".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (rememberMe.contains("=") && rememberMeParts.size >= 2) {
                rememberMe = rememberMeParts[1]
            }
            if (rememberMe.isNotEmpty()) {
                CookieManager.getInstance().setCookie(
                    domain,
                    "SPRING_SECURITY_REMEMBER_ME_COOKIE=$rememberMe"
                )
            }
            CookieManager.getInstance().setAcceptCookie(true)
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is first announced to the page as a lifecycle
        // event. Only results under fileChooserRequestCode go on to complete an upload.
        val event = LifecycleEvent.onActivityResult(requestCode, resultCode)
        if (webView != null) {
            if (!TextUtils.isEmpty(webView!!.url)) {
                webView!!.loadUrl("javascript:window.mobile.dispatchEvent('" + event.event + "')")
            }
        }
        AppLogger.log("onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        if (requestCode == fileChooserRequestCode) {
            AppLogger.log("onActivityResult() called inside REQUEST_FILE_CHOOSER imageUri = [$imageUri]")

            // No pending callback, for example one already answered after a failed launch, means
            // there is nothing to deliver.
            if (filePathCallback == null) {
                return
            }
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A camera capture written to EXTRA_OUTPUT usually returns no data Uri, so the
                    // planned imageUri is sent. A data Uri is instead parsed by
                    // FileChooserParams.parseResult.
                    if (data == null || data.data == null) {
                        // If there is not data, then we may have taken a photo
                        if (imageUri != null) {
                            val results = arrayOf(imageUri!!)
                            filePathCallback!!.onReceiveValue(results)
                        } else {
                            filePathCallback!!.onReceiveValue(null)
                        }
                    } else {
                        val results =
                            WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                        filePathCallback!!.onReceiveValue(results)
                    }
                }

                else -> {
                    // A cancelled or failed capture answers null, which lets the page start
                    // another upload.
                    filePathCallback!!.onReceiveValue(null)
                }
            }
            // Cleared so the callback is never answered twice and a later chooser request starts
            // clean.
            filePathCallback = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to any activity other than MainActivity throws ClassCastException.
        mainActivity = context as MainActivity
    }

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = this.arguments
        // Missing arguments or a missing key give the text "null", because toString on a null
        // String? returns it.
        endPoint = arg?.getString("EndPoint").toString()
        AppLogger.log(endPoint)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_hybrid_web_common, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Bridge calls and results that arrive after this point see a null WebView.
        webView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = requireView().findViewById(R.id.wv_main)
        requireView().findViewById<TabLayout>(R.id.tablayout_common).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.filterIcon).visibility = View.GONE

        val rating = PrefsHelper.INSTANCE.getString("PREF_KEY_RATING", "")
        // A missing or empty stored rating shows "NA".
        if (!TextUtils.isEmpty(rating)) {
            requireView().findViewById<TextView>(R.id.tvRating).text = rating
        } else {
            requireView().findViewById<TextView>(R.id.tvRating).text = "NA"
        }
        requireView().findViewById<ImageView>(R.id.ivHamburger).setOnClickListener(ActionClickListener(this))
        try {
            val webSetting = webView!!.settings
            webSetting.loadWithOverviewMode = true
            webSetting.useWideViewPort = true
            webSetting.allowContentAccess = true
            webSetting.allowFileAccess = true
            webSetting.domStorageEnabled = true
            webSetting.javaScriptEnabled = true
            webSetting.javaScriptCanOpenWindowsAutomatically = true
            webSetting.cacheMode = WebSettings.LOAD_DEFAULT
            webSetting.pluginState = WebSettings.PluginState.ON
            webSetting.domStorageEnabled = true
            // Remote debugging of page content is enabled only when the app's FLAG_DEBUGGABLE bit
            // is set.
            WebView.setWebContentsDebuggingEnabled(0 != requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
            webView!!.setWebChromeClient(
                HybridChromeClient(this)
            )
            webView!!.isDrawingCacheEnabled = true
            WebView.enableSlowWholeDocumentDraw()
            webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webView!!.setWebViewClient(PartnerWebViewClient())
            // Must run before loadUrl so that the first request carries these cookies.
            syncCookies()
            AppLogger.log("https://www.partnerhub.example/home-service/mobile/partner?" + endPoint)
            // The endpoint text is appended unchanged as the query string.
            webView!!.loadUrl("https://www.partnerhub.example/home-service/mobile/partner?" + endPoint)
            // Expose this fragment's @JavascriptInterface methods to the page
                webView!!.addJavascriptInterface(this, interfaceName)

        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }
}
