/*
 * Stamps each outgoing request with a fixed set of headers: a user agent built from the device
 * maker, the SDK level and a version string, the stored track id as deviceId, an app type, and a
 * daily auth id. The auth id is the uppercase hex MD5 of today's local date in yyyy-MM-dd form
 * followed by a salt, so it changes at local midnight. Each value is set with header(), which
 * replaces any header of the same name the request already had.
 */
package app.network.interceptor;

import android.os.Build;
import android.text.TextUtils;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This interceptor adds the user agent, device, app type and daily auth id headers to each HTTP {@link Request}.
 */

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // A HashMap applies the headers in no fixed order, which is fine here because every key is
        // distinct.
        Map<String, String> headerList = new HashMap<>();

        //region User Agent
        String userAgent = Build.MANUFACTURER + "-android-" + Build.VERSION.SDK_INT + " 2.3.76";
        headerList.put("User-Agent", userAgent);
        //endregion


        //region track Id
        headerList.put("deviceId", PrefsHelper.INSTANCE.getTrackId());
        //endregion

        //region appType Header
        headerList.put("appType", "ACME-APP");


        //endregion

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String todayDate = df.format(Calendar.getInstance().getTime());
        String saltedDate = todayDate + "YOUR_AUTH_SALT";
        // Stays null if MD5 is unavailable, and the auth header is then sent empty.
        String md5HashStr = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder hexDigest = new StringBuilder();
            byte[] digest =
                    md5.digest(saltedDate.getBytes());

            for (byte b : digest) {
                // Two uppercase hex digits per byte turn the 16-byte digest into a 32-character
                // string.
                hexDigest.append(String.format("%02X", b));
            }
            md5HashStr = hexDigest.toString();

        } catch (NoSuchAlgorithmException error) {
            AppLogger.logException(error);
        }

        headerList.put("HOMESERVICES-AUTH-ID", md5HashStr);
        AppLogger.debug("LogginINcterceptr md5HashStr computed for : " + todayDate);

        for (Map.Entry<String, String> header : headerList.entrySet()) {

            String headerValue;

            // A null or empty value becomes an empty header rather than being skipped.
            if (!TextUtils.isEmpty(header.getValue())) {
                headerValue = header.getValue();

            } else {
                headerValue = "";

            }
            try {
                builder.header(header.getKey(), headerValue);
            } catch (Exception ex) {
                // A header name or value the builder rejects is logged, and only that one header
                // is left out.
                AppLogger.logException(new Exception("Exception in LoggingInterceptor", ex));
            }
        }

        return chain.proceed(builder.build());
    }
}
