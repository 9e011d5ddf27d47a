package app.network.interceptor;

import android.content.Context;

import app.partner.util.PrefsHelper;

import i.i.f_2;
import i.i.j_2;

import j.e0;
import j.h0;
import j.i0;
import j.v;
import j.w;
import j.x;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class CookieRequestInterceptor implements x {

    /**
     * The context is ignored; cookies come from PrefsHelper.
     */
    public CookieRequestInterceptor(Context appContext) {
    }

    @Override
    public i0 intercept(x.a chain) throws IOException {
        e0 originalRequest = chain.g();
        // Copy the original request so the stored cookies can be added to its headers
        w url = originalRequest.b;
        String method = originalRequest.c_3;
        h0 body = originalRequest.e;
        Map tags;
        if (originalRequest.f_4.isEmpty()) {
            tags = new LinkedHashMap<>();
        } else {
            tags = f_2.B(originalRequest.f_4);
        }
        v.a builder = originalRequest.d.f();

        // The stored set must be non-null and a HashSet, because the cast and the loop below need
        // both. HashSet order is not fixed, so Cookie header order can vary.
        HashSet<String> cookies = (HashSet<String>) PrefsHelper.INSTANCE.getStringSet2("PREF_COOKIES");
        String jsessionCookie = PrefsHelper.INSTANCE.getString("JSESSION", "");

        boolean hasJSessionId = false;
        boolean appendRemeberMe = false;

        // Each stored cookie becomes its own Cookie header. The checks are substring matches on
        // the whole stored text.
        for (String cookie : cookies) {
            if (cookie.contains("JSESSION")) {
                hasJSessionId = true;
            }
            if (cookie.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")){
                appendRemeberMe = true;
            }
            builder.a("Cookie", cookie);
        }

        // The separately stored JSESSION cookie is added only when the set had none, so it is not
        // sent twice.
        if (!hasJSessionId && !jsessionCookie.equals("")) {
            builder.a("Cookie", jsessionCookie);
        }

        String rememberMeCookie = PrefsHelper.INSTANCE.getString("SPRING_SECURITY_REMEMBER_ME_COOKIE", "");

        // The same rule applies to remember-me: it is added only if no stored cookie already
        // carried it.
        if (!appendRemeberMe && !rememberMeCookie.isEmpty()){
            builder.a("Cookie", rememberMeCookie);
        }

        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        v headers = builder.c();
        Map immutableTags;
        // Empty tags reuse the shared j_2.d value; any other tags get an unmodifiable copy.
        if (tags.isEmpty()) {
            immutableTags = j_2.d;
        } else {
            immutableTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
        }
        return chain.e(new e0(url, method, headers, body, immutableTags));
    }
}
