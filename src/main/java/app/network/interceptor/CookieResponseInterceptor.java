/*
 * Captures cookies from responses so CookieRequestInterceptor can send them back. When a response
 * carries Set-Cookie headers, the stored PREF_COOKIES set is replaced by exactly those headers.
 * The last JSESSION header and the last remember-me header are also saved under their own keys,
 * which outlive later responses that lack them. The response itself is returned unchanged.
 */
package app.network.interceptor;

import android.content.Context;
import android.util.Log;

import app.partner.util.PrefsHelper;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;

public class CookieResponseInterceptor implements Interceptor {
    public static final String TAG = "CookieResponseInterceptor";

    public CookieResponseInterceptor(Context appContext) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        // Responses without Set-Cookie leave every stored value untouched.
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            HashSet<String> cookiesSet = new HashSet<>();
            Log.i(TAG, "intercept: cookiesSet BEFORE  : " + cookiesSet.size());
            String jsessionCookie = "";
            String rememberMe="";
            Log.i(TAG, "intercept: JSESSION BEFORE  : " );
            for (String header : originalResponse.headers("Set-Cookie")) {
                if (header.contains("JSESSION")) {
                    jsessionCookie = header;
                }
                if (header.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")){
                    rememberMe = header;
                }

                cookiesSet.add(header);
            }
            Log.i(TAG, "intercept: cookiesSet AFTER : " + cookiesSet.size());
            Log.i(TAG, "intercept: JSESSION AFTER  : " + !jsessionCookie.isEmpty());

            // An empty string means no matching header was seen, so the earlier stored value is
            // kept. For example, a response setting one unrelated cookie shrinks PREF_COOKIES to
            // that single entry, but JSESSION still holds the earlier session cookie.
            if (!jsessionCookie.equals("")){
                PrefsHelper.INSTANCE.putString("JSESSION", jsessionCookie);
            }
            if (!rememberMe.equals("")){
                PrefsHelper.INSTANCE.putString("SPRING_SECURITY_REMEMBER_ME_COOKIE", rememberMe);
            }
            PrefsHelper.INSTANCE.putStringSet("PREF_COOKIES", cookiesSet);

        }
        return originalResponse;
    }
}
