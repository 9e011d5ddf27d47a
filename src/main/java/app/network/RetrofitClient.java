/*
 * Builds the Retrofit instance on a fresh OkHttp client and keeps it in the static retrofit field.
 * Outgoing requests pass through the interceptors in the order they are added: connectivity check,
 * fixed headers, stored cookies, cookie capture from responses, then body logging. Responses are
 * parsed with Gson, and calls are exposed as RxJava 2 types, which BaseObserver consumes. Each
 * call to createRetrofit builds a new client and reads baseUrl and the AppConfig flag and timeouts
 * at that moment.
 */
package app.network;

import com.google.gson.Gson;
import com.selrezo.partner.app.AppController;

import app.network.interceptor.CookieRequestInterceptor;
import app.network.interceptor.CookieResponseInterceptor;
import app.network.interceptor.HeaderInterceptor;
import app.partner.util.ApiUrls;
import app.partner.util.AppConfig;

import java.net.CookieManager;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Set by createRetrofit and null until it has run at least once.
     */
    public static Retrofit retrofit = null;
    /**
     * Copied from ApiUrls when the class loads, so a change here only affects clients built by
     * later createRetrofit calls.
     */
    public static String baseUrl = ApiUrls.baseUrl;

    public static Retrofit createRetrofit() {
        // Throws for a null baseUrl or one that does not end in "/".
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl);

        OkHttpClient.Builder clientBuilder;
        //region ssl support
        if (AppConfig.blackboxEnabled) {
            try {
                TrustManager[] trustManagers = new TrustManager[]{new CustomTrustManager()};

                // With the blackbox flag on, TLS checks certificates with CustomTrustManager
                // instead of the platform's default trust store, and hostnames with
                // TrustAllHostnameVerifier.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                clientBuilder = new OkHttpClient.Builder();
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                clientBuilder.hostnameVerifier(new TrustAllHostnameVerifier());
            } catch (Exception e) {
                // Any failure in this setup stops client creation instead of falling back to the
                // default TLS settings.
                throw new RuntimeException(e);
            }
        } else {
            clientBuilder = new OkHttpClient.Builder();
        }
        //endregion

        clientBuilder.addInterceptor(new DefaultConnectivityInterceptor());
        clientBuilder.addInterceptor(new HeaderInterceptor());
        clientBuilder.addInterceptor(new CookieRequestInterceptor(AppController.instance));
        clientBuilder.addInterceptor(new CookieResponseInterceptor(AppController.instance));

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging prints all headers, so both cookie headers are masked to keep session
        // values out of the log.
        loggingInterceptor.redactHeader("Cookie");
        loggingInterceptor.redactHeader("Set-Cookie");
        clientBuilder.addInterceptor(loggingInterceptor);

        CookieManager cookieManager = new CookieManager();
        // The jar's CookieManager holds cookies in memory for this client only, while the cookie
        // interceptors persist them in preferences across clients.
        clientBuilder.cookieJar(new JavaNetCookieJar(cookieManager));


        // All three timeouts are counted in seconds.
        clientBuilder.connectTimeout(AppConfig.connectTimeoutSeconds, TimeUnit.SECONDS);
        clientBuilder.readTimeout(AppConfig.readTimeoutSeconds, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(AppConfig.writeTimeoutSeconds, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        Gson gson = new Gson();
        retrofit = retrofitBuilder
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }
}
