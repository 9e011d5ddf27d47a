/*
 * Extends WebView so every load first reapplies settings, clients and the "AndroidApp" JavaScript
 * bridge, and page scripts can call back into native code. Bridge calls either post events back to
 * the page through DispatchRunnable, or open screens: a CommonWebView, a Chrome Custom Tab, or an
 * exported activity named by the page. The activity-opening calls need setWebCallBackListener to
 * have been given an object that is also a HybridActivityHolder.
 */
package com.example.myjacket

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.selrezo.partner.activities.HybridActivityHolder
import com.selrezo.partner.hybridWebView.CommonWebView
import customtabs.ActivityOptionsFactory
import customtabs.BackgroundStart
import customtabs.CustomTabsServiceConnection
import customtabs.LanguageHeaders
import customtabs.ToolbarBuilder
import java.lang.ref.WeakReference
import java.util.HashMap
import launch.ActivityLaunch
import org.json.JSONArray
import org.json.JSONObject
import tabs.CustomTabsConnection
import tabs.CustomTabsHelper
import tasks.DispatchRunnable
import webview.ChromeClient
import webview.EventType
import webview.LoadListener
import webview.NudgeListener
import webview.PageWebViewClient
import webview.VideoJsInterface
import webview.WebCallBackListener

class CustomWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * Read by openHybridActivity and the one-argument openNativeActivity, which cast it to
     * HybridActivityHolder; any other implementation throws ClassCastException there.
     */
    private var webCallBackListener: WebCallBackListener? = null
    /**
     * configureWebView runs on every load, so this flag keeps the video interface from being added
     * more than once.
     */
    private var jsInterfaceAdded = false

    /**
     * Returns a new empty map each call, so the SOCIETY_FEATURE event never carries entries.
     */
    private fun getSocietyFeatureMap(): Map<String, String> = HashMap()

    private fun setCookie(url: String?) {
        try {
            // Get Parent Domain from url
            val uri = Uri.parse(url)
            val parentDomain = "${uri.scheme}://${uri.host}"

            CookieManager.getInstance().setCookie(parentDomain, "nbDevice=app;")
            CookieManager.getInstance().setCookie(parentDomain, "headerFalse=true;")
            CookieManager.getInstance().setCookie(parentDomain, "isHybrid=true;")
            CookieManager.getInstance().setAcceptCookie(true)
        } catch (e: Exception) {
            Log.e("CustomWebView", ": ", e)
        }
    }

    /**
     * Called by every load override, so a WebViewClient or WebChromeClient set from outside before
     * a load is replaced by PageWebViewClient and ChromeClient.
     */
    fun configureWebView() {
        if (!jsInterfaceAdded) {
            addJavascriptInterface(VideoJsInterface(), "_VideoEnabledWebView")
            jsInterfaceAdded = true
        }

        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            allowContentAccess = true
            allowFileAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            pluginState = WebSettings.PluginState.ON
            setSupportMultipleWindows(true)
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = true
        isNestedScrollingEnabled = true

        // Set custom WebViewClient
        webViewClient = PageWebViewClient(this)

        // Add JavaScript interface
        addJavascriptInterface(this, "AndroidApp")
        // Goes through the setWebChromeClient override below, which enables JavaScript again.
        webChromeClient = ChromeClient()
    }

    fun setWebCallBackListener(callBackListener: WebCallBackListener) {
        webCallBackListener = callBackListener
    }

    fun setLoadListener(loadListener: LoadListener?) {
    }

    fun setNudgeListener(nudgeListener: NudgeListener?) {
    }

    @JavascriptInterface
    fun closeNudgeIfOpened() {
    }

    /**
     * post queues the runnable on the view's UI thread, so this may be called from the JavaScript
     * bridge thread.
     */
    @JavascriptInterface
    fun dispatchEventToWeb(eventName: EventType, map: Map<String, String>) {
        this.post(DispatchRunnable(this, map, eventName, 1))
    }

    /**
     * Any chrome client assignment, including the one in configureWebView, also turns JavaScript
     * on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun setWebChromeClient(client: WebChromeClient?) {
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        super.setWebChromeClient(client)
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        configureWebView()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        configureWebView()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /**
     * Only this overload sets the hybrid cookies; the header-taking overload below does not.
     */
    override fun loadUrl(url: String) {
        configureWebView()
        setCookie(url)
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        configureWebView()
        super.loadUrl(url, additionalHttpHeaders)
    }

    /**
     * Substring match: any URL containing "openInHybrid=true" opens in CommonWebView with the URL
     * as the "webUrl" extra. Other URLs go to Chrome as a Custom Tab; if Chrome is missing or
     * disabled, only a message is shown. Without a listener nothing happens.
     */
    @JavascriptInterface
    fun openHybridActivity(urlToOpen: String) {
        val listener = webCallBackListener ?: return
        val activity = (listener as HybridActivityHolder).activity
        if (urlToOpen.contains("openInHybrid=true")) {
            val intent = Intent(activity, CommonWebView::class.java)
            intent.putExtra("webUrl", urlToOpen)
            activity.startActivity(intent)
            return
        }

        val helper = CustomTabsHelper.instance
        if (WeakReference(activity).get() == null) return

        val chromeInstalled = CustomTabsHelper.isPackageInstalled(activity, "com.android.chrome")
        // getApplicationInfo throws NameNotFoundException for an absent package, which counts here
        // as disabled.
        val chromeEnabled = try {
            activity.packageManager.getApplicationInfo("com.android.chrome", 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }

        if (!chromeInstalled) {
            CustomTabsHelper.showMessage("Chrome is not installed.")
        } else if (chromeInstalled && !chromeEnabled) {
            CustomTabsHelper.showMessage("Chrome is not installed.")
        } else {
            val connection: CustomTabsServiceConnection = CustomTabsConnection()
            connection.context = activity.applicationContext
            val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService")
            serviceIntent.setPackage("com.android.chrome")
            // The connection gets the application context, not the activity.
            activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY)

            val session = helper.session
            val viewIntent = Intent("android.intent.action.VIEW")
            val toolbarBuilder = ToolbarBuilder()
            // Without a helper session the intent gets no package or session binder here.
            if (session != null) {
                viewIntent.setPackage(session.componentName.packageName)
                val binder = session.callback.asBinder()
                val sessionBundle = Bundle()
                sessionBundle.putBinder("android.support.customtabs.extra.SESSION", binder)
                val sessionId = session.sessionId
                if (sessionId != null) {
                    sessionBundle.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId)
                }
                viewIntent.putExtras(sessionBundle)
            }
            viewIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1)
            // ORing with 0xff000000 sets the alpha byte to 0xFF, so the toolbar colour is always
            // opaque.
            toolbarBuilder.toolbarColor = Color.parseColor("#009087") or 0xff000000.toInt()
            viewIntent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true)

            // The Custom Tabs protocol recognises the intent by the presence of the SESSION extra,
            // so it is added with a null binder when no session supplied one.
            if (!viewIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                val emptySessionBundle = Bundle()
                emptySessionBundle.putBinder("android.support.customtabs.extra.SESSION", null)
                viewIntent.putExtras(emptySessionBundle)
            }
            viewIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)

            val toolbarColor = toolbarBuilder.toolbarColor
            val colorBundle = Bundle()
            if (toolbarColor != null) {
                colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor)
            }
            viewIntent.putExtras(colorBundle)
            viewIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)

            // Accept-Language is sent only on Android N and above, only for a non-empty locale
            // tag, and never overwrites a value already in the headers bundle.
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= Build.VERSION_CODES.N) {
                val languageTag = LanguageHeaders.defaultLocale()
                if (!TextUtils.isEmpty(languageTag)) {
                    val headers = if (viewIntent.hasExtra("com.android.browser.headers")) {
                        viewIntent.getBundleExtra("com.android.browser.headers")!!
                    } else {
                        Bundle()
                    }
                    if (!headers.containsKey("Accept-Language")) {
                        headers.putString("Accept-Language", languageTag)
                        viewIntent.putExtra("com.android.browser.headers", headers)
                    }
                }
            }

            // On Android 14 and above the launch options disable sharing the caller's identity; on
            // older versions no options bundle is passed.
            val options: ActivityOptions?
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                options = ActivityOptionsFactory.makeBasic()
                BackgroundStart.setShareIdentityEnabled(options, false)
            } else {
                options = null
            }
            val optionsBundle = if (options != null) options.toBundle() else null

            // The launch intent is read back from helper.pendingLaunch, and the URL and Chrome
            // package are set on that object just before it is started.
            helper.pendingLaunch = ActivityLaunch(viewIntent, 1, optionsBundle)
            viewIntent.setData(Uri.parse(urlToOpen))
            (helper.pendingLaunch.intent as Intent).setPackage("com.android.chrome")
            activity.startActivityForResult(helper.pendingLaunch.intent as Intent, 1436)
        }
    }

    /**
     * Loads the class by its fully qualified name and starts it from the listener's activity.
     * resolveActivity returns null when no manifest entry matches, which also counts as not
     * exported and stops the launch. ClassNotFoundException is logged.
     */
    @JavascriptInterface
    fun openNativeActivity(activityName: String?) {
        val listener = webCallBackListener ?: return
        val hostContext: Context = (listener as HybridActivityHolder).activity
        try {
            val cls = Class.forName(activityName)
            // Only activities that the manifest exports may be opened by a page.
            if (hostContext.packageManager.resolveActivity(Intent(hostContext, cls), 0)?.activityInfo?.exported != true) return
            hostContext.startActivity(Intent(hostContext, cls))
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the view's own context, which must be an AppCompatActivity, not the listener. arguments
     * is a JSON array of objects: [{"key":"id","value":"42"}] adds the string extra id="42". Any
     * exception, such as bad JSON or a wrong context type, is logged and nothing is launched.
     */
    @JavascriptInterface
    fun openNativeActivity(activityName: String, arguments: String?) {
        try {
            val activity: AppCompatActivity = context as AppCompatActivity

            val cls = Class.forName(activityName)
            val extraIntent = Intent(context, cls)
            if (context.packageManager.resolveActivity(extraIntent, 0)?.activityInfo?.exported != true) return
            if (!TextUtils.isEmpty(arguments)) {
                val jsonArray = JSONArray(arguments)
                for (i in 0 until jsonArray.length()) {
                    val innerObj: JSONObject = jsonArray.optJSONObject(i)
                    val key = innerObj.optString("key")
                    val value = innerObj.optString("value")
                    extraIntent.putExtra(key, value)
                    // A named className is only loaded. If it is missing, the
                    // ClassNotFoundException aborts the whole launch.
                    val className = innerObj.optString("className")

                    if (!TextUtils.isEmpty(className)) {
                        Class.forName(className)
                    }
                }
            }
            // The start is handed to DispatchRunnable on the UI thread, because bridge calls
            // arrive on another thread.
            activity.runOnUiThread(DispatchRunnable(activityName, extraIntent, activity, 2))
        } catch (th: Exception) {
            Log.e("CustomWebViewEvents", "openNativeActivity: ", th)
        }
    }

    @JavascriptInterface
    fun sendUserData() {
        val userData = HashMap<String, String>()
        dispatchEventToWeb(EventType.SOCIETY_FEATURE, getSocietyFeatureMap())
        dispatchEventToWeb(EventType.USER_DATA, userData)
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
