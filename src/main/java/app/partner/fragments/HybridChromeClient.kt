/*
 * Drives the fragment's WebView chrome by hiding the page progress bar when a load completes,
 * copying the remember-me cookie value from the WebView cookie store into AppController, and
 * answering file-upload requests by launching the camera. The upload flow is split with the
 * fragment. Here the page's callback and a planned image Uri are stored on the fragment, and the
 * fragment's onActivityResult, keyed by fileChooserRequestCode, later delivers the result. This
 * class itself clears the callback only when launching fails.
 */
package app.partner.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import app.partner.util.ApiUrls
import app.partner.util.AppLogger
import com.selrezo.partner.R
import com.selrezo.partner.app.AppController
import java.io.File

/**
 * Keeps no state of its own; progress and upload state live on the fragment passed in.
 */
internal class HybridChromeClient(val fragment: HybridWebFragment) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Only a finished load hides the bar. fragment.view is null once the view is destroyed, so
        // the lookup then yields nothing.
        if (newProgress == 100) {
            AppLogger.logDebug("webView onProgressChanged")
            val progressBar =
                fragment.view?.findViewById<ProgressBar>(R.id.webProgressBar)
            progressBar?.visibility = View.GONE
        }
        // Runs on every progress callback, not only at 100, so the stored value follows cookie
        // changes made during a load.
        try {
            val cookieString =
                CookieManager.getInstance().getCookie(ApiUrls.baseUrl)
            if (cookieString != null) {
                // getCookie joins pairs with "; ", so "a=1;
                // SPRING_SECURITY_REMEMBER_ME_COOKIE=xyz" yields the segments "a=1" and "
                // SPRING_SECURITY_REMEMBER_ME_COOKIE=xyz", and splitting the second on "=" puts
                // "xyz" at index 1.
                val cookies =
                    cookieString.split(";").toTypedArray()
                for (cookie in cookies) {
                    val cookieKeyValue =
                        cookie.split("=").toTypedArray()
                    // Keep the remember-me cookie value set by the web page
                    if (cookie.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
                        // A segment without "=" splits into one element and is skipped.
                        if (cookieKeyValue.size > 1) {
                            AppController.instance.lastMessage = cookieKeyValue[1]
                            AppLogger.logMessage("SPRING_SECURITY_REMEMBER_ME_COOKIE stored in AppController.getInstance().cookieFromWeb")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logError(e)
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        AppLogger.log(
            "onShowFileChooser called with: webView = [$webView], filePathCallback = [$filePathCallback], fileChooserParams = [$fileChooserParams]"
        )
        try {
            // Only one upload can be pending, so an earlier callback is answered with null first,
            // because WebView expects every callback to receive a value.
            if (fragment.filePathCallback != null) {
                fragment.filePathCallback!!.onReceiveValue(null)
                fragment.filePathCallback = null
            }
            fragment.filePathCallback = filePathCallback

            // With an empty child name the path is the app-specific Pictures directory itself.
            val path = File(
                fragment.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "",
            )
            if (!path.exists()) {
                path.mkdirs()
            }

            // A millisecond timestamp keeps each capture name distinct, as in IMG_<millis>.jpg.
            val file = File(path.toString() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg")
            fragment.imageUri = Uri.fromFile(file)
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri)
            } else {
                val photo: File = File(fragment.imageUri?.path)
                cameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT, fragment.context?.let {
                        FileProvider.getUriForFile(
                            it, "${fragment.context?.packageName}.provider", photo
                        )
                    }
                )
            }
            // The result comes back to the fragment's onActivityResult under
            // fileChooserRequestCode.
            fragment.startActivityForResult(cameraIntent, fragment.fileChooserRequestCode)
        } catch (e: Exception) {
            AppLogger.logError(e)
            // Answers and drops the pending upload so the page is not left waiting for a result.
            filePathCallback?.onReceiveValue(null)
            fragment.filePathCallback = null
        }
        // Returning true tells WebView that the app handles the chooser and will invoke the
        // callback.
        return true
    }
}
