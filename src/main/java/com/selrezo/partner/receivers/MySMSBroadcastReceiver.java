/*
 * Receives one-time codes through the SMS Retriever API. startSMSListener arms the retriever from
 * an activity, and the next matching SMS then arrives here as an SMS_RETRIEVED broadcast. The
 * first six-digit run in the message is posted on the default EventBus as a Response with status
 * code 1001, for whatever subscriber listens for it.
 */
package com.selrezo.partner.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.selrezo.partner.models.Response;

import app.geofence.LogErrorListener;
import app.geofence.SmsSuccessListener;
import app.partner.util.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = MySMSBroadcastReceiver.class.getName();

    /**
     * Starts the SMS Retriever, which delivers the next matching SMS to this receiver for five
     * minutes. The task listeners only log.
     */
    public static void startSMSListener(Activity activity) {
        Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
        task.addOnSuccessListener(new SmsSuccessListener());
        task.addOnFailureListener(new LogErrorListener());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppLogger.logMessage("onReceive");
            // Broadcasts with other actions are ignored; a missing status also ends handling
            // without a post.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status != null) {
                    int statusCode = status.getStatusCode();
                    // A timeout is only logged, and every other failure returns silently.
                    if (statusCode != CommonStatusCodes.SUCCESS) {
                        if (statusCode == CommonStatusCodes.TIMEOUT) {
                            AppLogger.logMessage("timeout");
                            return;
                        }
                        return;
                    }
                    AppLogger.logMessage("success");
                    String string = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                    // The first six consecutive digits are taken, so "Code 482913 expires" gives
                    // "482913" and "12345678" gives "123456"; with no match the posted message is
                    // the empty string.
                    Matcher matcher = Pattern.compile("(\\d{6})").matcher(string);
                    String code = "";
                    if (matcher.find()) {
                        code = matcher.group(0);
                    }
                    Response response = new Response();
                    response.setStatusCode(1001);
                    response.setMessage(code);
                    EventBus.getDefault().post(response);
                }
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }
}
