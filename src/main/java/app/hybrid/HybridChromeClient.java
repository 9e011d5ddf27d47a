/*
 * WebView chrome client for HybridWebActivity that handles page progress and file chooser
 * requests. On every progress update it hides the host's loader once progress reaches 100. It also
 * copies the remember-me cookie value for the API base URL into
 * AppController.instance.cookieFromWeb. For a file chooser request it stores the WebView's
 * callback on the host and prepares a JPEG path in the app's pictures directory. It records that
 * path as host.imageUri and then launches the camera to write the photo there. The callback and
 * imageUri are state shared with the host activity.
 */
package app.hybrid;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.selrezo.partner.app.AppController;

import app.partner.util.ApiUrls;
import app.partner.util.AppLogger;

import java.io.File;

public class HybridChromeClient extends WebChromeClient {
    public final HybridWebActivity host;

    public HybridChromeClient(HybridWebActivity host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Only exactly 100 hides the loader; ProgressShower makes the same layout visible again.
        if (newProgress == 100) {
            host.loaderLayout.setVisibility(View.GONE);
        }

        String cookie;
        CookieManager cookieManager = CookieManager.getInstance();
        AppLogger.logDebug("getCookie......");
        // Cookies are read on every progress step, so cookieFromWeb follows the latest value the
        // page has set.
        cookie = cookieManager.getCookie(ApiUrls.baseUrl);

        if (cookie != null) {
            String[] cookies = cookie.split(";");

            for (String aCookie : cookies) {

                // For "a=1; SPRING_SECURITY_REMEMBER_ME_COOKIE=xyz" the second piece splits into
                // the name and "xyz", and "xyz" is stored. contains still matches despite the
                // leading space, and any text after a further "=" in the value is dropped.
                String[] cookieDetails = aCookie.split("=");
                if (aCookie.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
                    // A remember-me cookie with nothing after its name leaves cookieFromWeb
                    // unchanged.
                    if (cookieDetails.length > 1) {
                        AppController.instance.cookieFromWeb = cookieDetails[1];

                        AppLogger.logDebug("SPRING_SECURITY_REMEMBER_ME_COOKIE = AppController.getInstance().cookieFromWeb  -- ");
                    }
                }
            }
        }
    }

    /**
     * Opens the camera so the user can capture an image for upload.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        AppLogger.logDebug("onShowFileChooser called with: webView = [" + webView + "], filePathCallback = [" + filePathCallback + "], fileChooserParams = [" + fileChooserParams + "]");
        try {

            // A chooser request that is still pending is answered with null first, so the WebView
            // is not left waiting on the old request.
            if (host.filePathCallback != null) {
                host.filePathCallback.onReceiveValue(null);
                host.filePathCallback = null;
            }
            host.filePathCallback = filePathCallback;
            File mediaStorageDir = new File(
                    host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");

            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // Create a media file name
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // The current time in milliseconds names the file, so each capture gets its own
            // IMG_<millis>.jpg.
            File mediaFile = new File(mediaStorageDir + File
                    .separator + "IMG_"
                    + timeStamp + ".jpg");

            host.imageUri = Uri.fromFile(mediaFile);

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before Android N the plain file URI goes to the camera. From N on, file URIs passed
            // to other apps are refused, so the file is shared through the FileProvider with
            // authority package name plus ".provider". host.imageUri keeps the file URI in both
            // branches.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        host.imageUri);
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(host.getApplicationContext(),
                        host.getApplicationContext().getPackageName() + ".provider", new File(host.imageUri.getPath())));
            }
            host.startActivityForResult(captureIntent,
                    3);
        } catch (Exception e) {
            // On any failure the new callback is answered with null and cleared, which releases
            // the page's file input.
            AppLogger.logException(e);
            filePathCallback.onReceiveValue(null);
            host.filePathCallback = null;
        }

        // True is returned even when the camera could not be started; the callback has then been
        // answered with null.
        return true;
    }

}
