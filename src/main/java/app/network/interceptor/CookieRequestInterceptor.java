/*
 * Attaches the cookies saved by CookieResponseInterceptor to each outgoing request. Every entry in
 * the PREF_COOKIES set is added as its own Cookie header. The separately stored JSESSION and
 * remember-me values are added only when the set held no cookie of that kind.
 */
package app.network.interceptor;

import android.content.Context;

import app.partner.util.PrefsHelper;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;

public class CookieRequestInterceptor implements Interceptor {

    public CookieRequestInterceptor(Context appContext) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Copy the original request so the stored cookies can be added to its headers
        Request.Builder builder = originalRequest.newBuilder();

        // The loop below expects a non-null set from PrefsHelper.
        HashSet<String> cookies = (HashSet<String>) PrefsHelper.INSTANCE.getStringSet("PREF_COOKIES");
        String jsessionCookie = PrefsHelper.INSTANCE.getString("JSESSION", "");

        boolean hasJSessionId = false;
        boolean hasRememberMe = false;

        for (String cookie : cookies) {
            if (cookie.contains("JSESSION")) {
                hasJSessionId = true;
            }
            if (cookie.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")){
                hasRememberMe = true;
            }
            builder.addHeader("Cookie", cookie);
        }

        // The separate values matter because the response side replaces PREF_COOKIES with each new
        // Set-Cookie batch. That batch may lack the session cookie that was saved earlier under
        // its own key.
        if (!hasJSessionId && !jsessionCookie.equals("")) {
            builder.addHeader("Cookie", jsessionCookie);
        }

        String rememberMeCookie = PrefsHelper.INSTANCE.getString("SPRING_SECURITY_REMEMBER_ME_COOKIE", "");

        if (!hasRememberMe && !rememberMeCookie.isEmpty()){
            builder.addHeader("Cookie", rememberMeCookie);
        }

        return chain.proceed(builder.build());
    }
}
