/*
 * Checks before each request whether the device reports an active, connected network. When it does
 * not, and the application has an apiHelper set, a debug entry is logged. The request is passed on
 * to the chain in both cases, so this interceptor never blocks a call.
 */
package app.network.interceptor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrezo.partner.app.AppController;

import app.callback.ScreenNameProvider;
import app.listeners.BaseActivity;
import app.partner.util.AppLogger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * This interceptor logs when no internet connection is available before passing on the {@link Request}.
 */

public abstract class ConnectivityInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        ConnectivityManager cm = (ConnectivityManager) AppController.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        // A missing ConnectivityManager is treated the same as having no network.
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();

        if (!isConnected) {
            ScreenNameProvider screenNameProvider = AppController.instance.apiHelper;
            if (screenNameProvider != null) {
                BaseActivity baseActivity = (BaseActivity) screenNameProvider;
                AppLogger.debug("onInternetUnavailable");
            }
        }
        return chain.proceed(request);
    }
}
