package app.network;

import com.google.gson.Gson;
import com.selrezo.partner.app.AppController;

import app.network.interceptor.CookieRequestInterceptor;
import app.network.interceptor.CookieResponseInterceptor;
import app.network.interceptor.HeaderInterceptor;
import app.partner.util.ApiUrls;
import app.partner.util.AppConfig;

import j.b0;
import j.n0.i.f_2;
import j.w;

import java.net.CookieManager;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import m.c0;
import m.k_2;
import m.u;
import m.y;

public class RetrofitClient {
    public static c0 retrofit = null;
    public static String baseUrl = ApiUrls.baseUrl;

    /**
     * Builds a new instance on every call and overwrites the static retrofit field. Nothing is
     * reused from an earlier call.
     */
    public static c0 createRetrofit() {
        List converterFactories = new ArrayList<>();
        List adapterFactories = new ArrayList<>();

        Objects.requireNonNull(baseUrl, "baseUrl == null");
        w.a urlBuilder = new w.a();
        urlBuilder.d(null, baseUrl);
        w baseUrlUrl = urlBuilder.a();
        List<String> pathSegments = baseUrlUrl.g;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrlUrl);
        }

        b0.a clientBuilder;
        //region ssl support
        if (AppConfig.blackboxEnabled) {
            // Any setup failure is rethrown unchecked, so no client is built when the blackbox
            // setup fails.
            try {
                TrustManager[] trustManagers = new TrustManager[]{new CustomTrustManager()};

                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                clientBuilder = new b0.a();
                // The cast requires CustomTrustManager to implement X509TrustManager. Otherwise
                // the ClassCastException is wrapped at the catch.
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                clientBuilder.n = sslSocketFactory;
                clientBuilder.t = f_2.a_4.b(trustManager);
                clientBuilder.o_2 = trustManager;
                clientBuilder.r_2 = new TrustAllHostnameVerifier();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            clientBuilder = new b0.a();
        }
        //endregion

        clientBuilder.a(new DefaultConnectivityInterceptor());
        clientBuilder.a(new HeaderInterceptor());
        clientBuilder.a(new CookieRequestInterceptor(AppController.instance));
        clientBuilder.a(new CookieResponseInterceptor(AppController.instance));

        j.o0.a loggingInterceptor = new j.o0.a();

        loggingInterceptor.b_4 = j.o0.a.a_2.BODY;
        clientBuilder.a(loggingInterceptor);

        CookieManager cookieManager = new CookieManager();
        clientBuilder.j_3 = new j.y(cookieManager);


        // All three values from AppConfig are read as seconds.
        clientBuilder.u = j.n0.c.b("timeout", AppConfig.cacheTimeoutSeconds, TimeUnit.SECONDS);
        clientBuilder.w = j.n0.c.b("timeout", AppConfig.pollTimeoutSeconds, TimeUnit.SECONDS);
        clientBuilder.v = j.n0.c.b("timeout", AppConfig.retryTimeoutSeconds, TimeUnit.SECONDS);
        b0 client = new b0(clientBuilder);

        Gson gson = new Gson();
        converterFactories.add(new m.i0.a.a(gson));
        adapterFactories.add(new m.h0.a.f_2(null, false));

        Executor executor = y.c.a();
        // Make a defensive copy of the adapters and add the default Call adapter.
        List callAdapterFactories = new ArrayList<>(adapterFactories);
        k_2 executorCallAdapterFactory = new k_2(executor);
        // The executor-based factory always goes after the factories in adapterFactories. When
        // y.c.a is set, m.h_2.a is placed just before it.
        callAdapterFactories.addAll(y.c.a
                ? Arrays.asList(new m.e_2.a[]{m.h_2.a, executorCallAdapterFactory})
                : Collections.singletonList(executorCallAdapterFactory));

        // Make a defensive copy of the converters.
        int size = converterFactories.size();
        // Capacity is one slot for m.c, one per factory, and one more when y.c.a is set. For
        // example, one Gson factory with the flag set gives 3.
        List converterFactories2 = new ArrayList<>(size + 1 + (y.c.a ? 1 : 0));
        converterFactories2.add(new m.c());
        converterFactories2.addAll(converterFactories);
        converterFactories2.addAll(y.c.a ? Collections.singletonList(u.a) : Collections.emptyList());

        // Both lists are wrapped unmodifiable, so later edits to the local lists cannot reach the
        // built instance.
        retrofit = new c0(
                client,
                baseUrlUrl,
                Collections.unmodifiableList(converterFactories2),
                Collections.unmodifiableList(callAdapterFactories),
                executor, false);
        return retrofit;
    }
}
