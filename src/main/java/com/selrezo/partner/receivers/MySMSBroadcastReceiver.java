package com.selrezo.partner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.selrezo.partner.models.Response;

import app.partner.util.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS Retriever results and posts any 6-digit code found as a Response.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = MySMSBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppLogger.logMessage("onReceive");
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                if (status != null) {
                    int statusCode = status.e;
                    // A status of 0 is success. 15 (timeout) is only logged, and every other
                    // failure returns silently.
                    if (statusCode != 0) {
                        if (statusCode == 15) {
                            AppLogger.logMessage("timeout");
                            return;
                        }
                        return;
                    }
                    AppLogger.logMessage("success");
                    String string = extras.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "");
                    // Takes the first run of six digits. "OTP 123456" gives "123456", and
                    // "1234567" also gives "123456".
                    Matcher matcher = Pattern.compile("(\\d{6})").matcher(string);
                    String code = "";
                    if (matcher.find()) {
                        code = matcher.group(0);
                    }
                    // The Response is posted even when no code was found, with an empty message
                    // and status 1001.
                    Response response = new Response();
                    response.setStatusCode(1001);
                    response.setMessage(code);
                    l.a.a.c.b().f(response);
                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }
}
